package com.BRADALOR.tpMobile;

interface ISharedAVLService {
    String getAVL(String mode);
    String getLastAVL();
}
