// Stand-in for the Umeng push service's message: the fields the app reads; a run fills them and hands it to PushAgent.deliver.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public String title;
    public String text;
    public Map<String, String> extra;
}
