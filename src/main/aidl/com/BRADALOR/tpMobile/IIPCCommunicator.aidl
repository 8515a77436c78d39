package com.BRADALOR.tpMobile;

interface IIPCCommunicator {
    String sendCommandToServer(String cmd);
}
