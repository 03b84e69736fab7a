// Stub back end: the answer shapes the app reads ({"statusCode","dataPoints","statusMessage"}, pages).
package com.selvavio.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Answer {

    private Answer() {
    }

    public static Map<String, Object> result(int code, Object data, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", code);
        m.put("dataPoints", data);
        m.put("statusMessage", message);
        return m;
    }

    /** statusCode 1: what /api/... callers check. */
    public static Map<String, Object> ok(Object data) {
        return result(1, data, "成功");
    }

    /** statusCode 0: what some /rest/... callers check as success (getRet()==0). */
    public static Map<String, Object> ok0(Object data) {
        return result(0, data, "成功");
    }

    public static Map<String, Object> fail(String message) {
        return result(-1, null, message);
    }

    /** A page {"list","total","pages"} of items, pageNo from 1. */
    public static <T> Map<String, Object> page(List<T> all, int pageNo, int pageSize) {
        pageSize = pageSize <= 0 ? 10 : pageSize;
        pageNo = Math.max(1, pageNo);
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", new ArrayList<>(all.subList(from, to)));
        m.put("total", all.size());
        m.put("pages", (all.size() + pageSize - 1) / pageSize);
        return m;
    }

    /** The page the request asks for (pageNo/pageSize, or page/limit). */
    public static <T> Map<String, Object> page(List<T> all, Req req) {
        int no = req.intParam("pageNo", req.intParam("page", req.intParam("pageNum", 1)));
        int size = req.intParam("pageSize", req.intParam("limit", req.intParam("rows", 10)));
        return page(all, no, size);
    }
}
