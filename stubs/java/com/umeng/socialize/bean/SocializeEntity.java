// Stand-in for the Umeng share service's SocializeEntity: the descriptor a share service was made for.
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String descriptor;
    public final RequestType requestType;

    public SocializeEntity(String descriptor, RequestType requestType) {
        this.descriptor = descriptor;
        this.requestType = requestType;
    }
}
