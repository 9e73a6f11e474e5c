package com.dramevo.literacyxxb.bean;

import java.util.List;

/**
 * 列表查询条件 {search, sort, limit}，用 Gson 转成 JSON 后放进 data 参数。
 * Gson leaves out null fields, so a part that is never set is not sent.
 */
public class Bean {
    /**
     * Null leaves "search" out of the JSON, but an empty list is still sent as [].
     */
    private List<SearchBean> search;
    private List<SortBean> sort;
    private LimitBean limit;

    public List<SearchBean> getSearch() {
        return search;
    }

    public void setSearch(List<SearchBean> search) {
        this.search = search;
    }

    public List<SortBean> getSort() {
        return sort;
    }

    public void setSort(List<SortBean> sort) {
        this.sort = sort;
    }

    public LimitBean getLimit() {
        return limit;
    }

    public void setLimit(LimitBean limit) {
        this.limit = limit;
    }

    /**
     * 分页：pn 页码，ps 每页条数
     */
    public static class LimitBean {
        /**
         * Primitive ints are always written, so an untouched LimitBean sends {"pn":0,"ps":0}. pn 1
         * with ps 10 gives {"limit":{"pn":1,"ps":10}}.
         */
        private int pn;
        private int ps;

        public int getPn() {
            return pn;
        }

        public void setPn(int pn) {
            this.pn = pn;
        }

        public int getPs() {
            return ps;
        }

        public void setPs(int ps) {
            this.ps = ps;
        }
    }

    /**
     * 排序：key 字段名，dir 方向（asc / desc）
     */
    public static class SortBean {
        private String key;
        private String dir;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }
    }
}
