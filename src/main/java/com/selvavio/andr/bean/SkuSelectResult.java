/*
 * Bundles a GoodsSkuDetailBean with the chosen SelectedSkuAttr list, keeping both references as
 * passed, so later edits to that list show here.
 */
package com.selvavio.andr.bean;

import java.util.List;

public class SkuSelectResult {

    public GoodsSkuDetailBean skuDetailBean;

    public List<SelectedSkuAttr> selectedSkus;

    public SkuSelectResult(GoodsSkuDetailBean detailBean, List<SelectedSkuAttr> skuDataBeans) {
        skuDetailBean = detailBean;
        selectedSkus = skuDataBeans;
    }
}
