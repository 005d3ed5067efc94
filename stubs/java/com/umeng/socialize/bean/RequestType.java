// Stand-in for the Umeng share service's request type: the one the app asks for.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
