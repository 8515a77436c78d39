package com.BRADALOR.Common.MEvents;

// implemented by events shown in the remarks graph
public interface iGraphRemark {

    // Title label, e.g. 'Oilfield Well Site'
    public String getTitleLabel();

    // Body label with details, e.g. 'Exemption End'
    public String getBodyLabel();

}
