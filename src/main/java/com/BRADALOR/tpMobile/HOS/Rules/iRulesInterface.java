/*
 * Lets an implementer receive the current HOS rule results through a single setter.
 */
package com.BRADALOR.tpMobile.HOS.Rules;

public interface iRulesInterface {
    public abstract void setRules(HOSRulesResults rulesResults);
}
