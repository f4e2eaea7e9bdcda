/*
 * Converts JSON text into ModelBean trees or, for key-search responses, a list of KeySearchBean.
 * getJsonPareseData hands the root object to parse, which walks it recursively, so nested objects
 * become ModelBean values and arrays become Lists.
 */
package cn.ralrilix.ditan.biz;

import android.text.TextUtils;

import cn.ralrilix.ditan.bean.KeySearchBean;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

    public static ResultData getJsonPareseData(String strResult) {
        // Empty text and non-JSON text both give null, so callers cannot tell them apart.
        if (TextUtils.isEmpty(strResult)) {
            return null;
        }

        ResultData result = new ResultData();

        try {
            JSONObject jsonObject = new JSONObject(strResult);

            parse(result, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            // 不是JSON的内容当作没有结果, 和空内容一样
            return null;
        }

        return result;
    }

    /**
     * For {"a":{"b":1},"c":[{"d":2},3],"e":null}, a is set to a ModelBean holding b=1 and c to a
     * List of a ModelBean holding d=2 and then 3; e stays unset. A JSONException stops the walk
     * but keeps the keys already set.
     */
    private static void parse(ModelBean modelBean, JSONObject jsonObject) {
        /**
         * 判断jsonObject为节点.还是 数组
         */
        try {

            Iterator<?> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();

                Object next = jsonObject.get(key);

                if (next instanceof JSONObject) {
                    ModelBean bean = new ModelBean();
                    parse(bean, (JSONObject) next);
                    modelBean.set(key, bean);
                } else if (next instanceof JSONArray) {
                    /**
                     * 直接判断是否 JSONObject
                     */
                    JSONArray array = (JSONArray) next;
                    List<Object> list = new ArrayList<Object>();
                    // The list is stored before it is filled. Inside arrays, null entries and
                    // nested arrays are added as raw JSONObject.NULL and JSONArray values.
                    modelBean.set(key, list);
                    for (int i = 0; i < array.length(); i++) {
                        next = array.get(i);
                        if (next instanceof JSONObject) {
                            ModelBean bean = new ModelBean();
                            parse(bean, (JSONObject) next);
                            list.add(bean);
                        } else {
                            list.add(next);
                        }
                    }
                } else if (next != JSONObject.NULL) {
                    modelBean.set(key, next);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析关键字搜索结果
     */
    public static ResultData getJsonKeySearchData(String json) {
        // Expects {"result":[["name","key"],...]}. A missing or null result returns null, while a
        // JSONException returns a ResultData whose key-search list was never set.
        ResultData dataBean = new ResultData();
        try {
            JSONObject object = new JSONObject(json);
            if (object.isNull("result"))
                return null;
            JSONArray array = object.getJSONArray("result");
            List<KeySearchBean> keySearchList = new ArrayList<KeySearchBean>();
            for (int i = 0; i < array.length(); i++) {
                KeySearchBean keySearchBean = new KeySearchBean();
                JSONArray object2 = (JSONArray) array.get(i);
                keySearchBean.setName(object2.getString(0));
                keySearchBean.setKey(object2.getString(1));
                keySearchList.add(keySearchBean);
            }
            dataBean.setKeySearchList(keySearchList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }

}
