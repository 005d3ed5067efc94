/*
 * Generic paged result whose data is a ListWrapper of items plus page counters.
 */
package com.caltatia.ttx.net;

import java.util.List;

/**
 * 分页的返回结果: {"code":0, "message":"", "data":{"pageNo":1, "totalPage":3, "data":[...]}}
 */
public class BasicPagedListResult<T> extends BasicResult<BasicPagedListResult.ListWrapper<T>> {

    public static class ListWrapper<T> {

        /**
         * 当前页码
         */
        public int pageNo;

        /**
         * 总页数
         */
        public int totalPage;

        public List<T> data;

        /**
         * 推广收益总额
         */
        public float totalqueryAmount;

        public int getPageNo() {
            return pageNo;
        }

        /**
         * True once pageNo reaches totalPage; with totalPage 0, page 1 already counts as the last
         * page.
         */
        public boolean isLastPage() {
            return pageNo >= totalPage;
        }

        public void copyPageInfo(ListWrapper other) {
            // Takes the other wrapper's totalPage only while this one is still 0. For example, 0
            // here and 3 there gives 3, while 2 here stays 2.
            if (other != null && totalPage == 0) {
                totalPage = other.totalPage;
            }
        }
    }
}
