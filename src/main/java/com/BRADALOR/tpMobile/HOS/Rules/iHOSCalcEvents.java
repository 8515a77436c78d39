/*
 * Callbacks through which HOS calculation reports a new big reset and the list of big resets.
 */
package com.BRADALOR.tpMobile.HOS.Rules;

import com.BRADALOR.Lib.DateTime.DTDateTime;

import java.util.Vector;

public interface iHOSCalcEvents {

    public abstract void onNewBigResetEvent(DTDateTime prevDateTime, DTDateTime dateTime);

    public abstract void onBigResetsEvent(Vector<DTDateTime> bigResetDateTimes);
}
