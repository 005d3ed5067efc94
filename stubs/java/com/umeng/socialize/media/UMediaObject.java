// Stand-in for the Umeng share service's media type: what setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
