package com.BRADALOR.Lib.Http;

/**
 * Represents the current status bits of a host application network settings
 * and conditions in order to help policies make decisions
 */
public interface iNetworkConditions
{
  /**
   * Indicates whether network communications is allowed to send messages for
   * this application.
   *
   * @return True if network communications is enabled. False indicates that the
   * user has turned off all network communication in the application.
   */
  public boolean isNetworkAllowed();

  /**
   * Whether the host application considers the radio to be in an acceptable
   * state to allow network communication, assuming other policies are satisfied.
   *
   * @return True if the status conditions are in proper state to send messages.
   */
  public boolean isRadioSignalAcceptable();

}
