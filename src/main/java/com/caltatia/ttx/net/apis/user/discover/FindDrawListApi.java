/*
 * Request for one page of lottery draws. Unlike the BasicResult-based requests, its response has
 * its own nested shape: code, then data holding sysTime and pageData.
 */
package com.caltatia.ttx.net.apis.user.discover;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Lottery;
import com.caltatia.ttx.net.Api;

import java.util.List;

@HttpUri("http://api.shop.example/app-api/3.0.2/find/draw/list")
public class FindDrawListApi extends Api<FindDrawListApi.Result> {
    public int pageNo;

    public FindDrawListApi(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Mirrors the JSON nesting level by level, with plain getters at each level.
     */
    public static class Result {
        public int code;
        public Data data;

        public int getCode() {
            return code;
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            /**
             * sysTime is a long value sent along with each page.
             */
            public long sysTime;
            public PageData pageData;

            public long getSysTime() {
                return sysTime;
            }

            public PageData getPageData() {
                return pageData;
            }

            /**
             * pageNo and totalPage give the page's position, and data holds the Lottery items of
             * that page.
             */
            public static class PageData {
                public int pageNo;
                public int totalPage;
                public List<Lottery> data;

                public int getPageNo() {
                    return pageNo;
                }

                public int getTotalPage() {
                    return totalPage;
                }

                public List<Lottery> getData() {
                    return data;
                }
            }
        }
    }
}
