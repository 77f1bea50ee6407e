/*
 * Bridges product data and payment. getProduct copies the fields of a GetProductApi response into
 * a new Product. getDangBeiPayIntent turns such a Product into an Intent that opens
 * DangBeiPayActivity, with the product fields as extras plus one Gson-encoded JSON extra.
 */
package com.beldavio.android.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.lanvazo.pbx.api.GetProductApi;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.bean.Product;
import com.beldavio.android.bean.ProductPayExtra;
import com.google.gson.Gson;

public class ProductUtil {
    private static final String TAG = ConfApp.getTagPrefix() +ProductUtil.class.getName();

    public static Product getProduct(String pid) {

        Product product = new Product();

        // Every field below is read straight from this response, so a null response would throw
        // before any Product is returned.
        GetProductApi.Response response = GetProductApi.call(pid);

        product.setId(response.getId());
        product.setPid(response.getPid());
        product.setName(response.getName());
        product.setPrice(response.getPrice());
        product.setDesc(response.getDesc());
        product.setChannel(response.getChannel());
        product.setCreateTime(response.getCreateTime());
        product.setUpdateTime(response.getUpdateTime());

        return product;
    }

    public static Intent getDangBeiPayIntent(@NonNull Context context,
            @NonNull Product product, int duration){

        // Stays null unless a product with a non-empty pid is given, so callers must check the
        // result before starting an activity.
        Intent intent = null;
        if(null!=product && !TextUtils.isEmpty(product.getPid())){
            intent = new Intent();
            intent.setClass(context, DangBeiPayActivity.class);
            intent.putExtra("PID", product.getPid());
            intent.putExtra("Pname", product.getName());
            // Concatenating with an empty string passes the price as its string form.
            intent.putExtra("Pprice", product.getPrice() + "");
            intent.putExtra("Pdesc", product.getDesc());
            intent.putExtra("Pchannel", product.getChannel());
            // One JSON string carries the current Easiio id, the pid and the requested duration,
            // built through the chained ProductPayExtra setters.
            intent.putExtra("extra", new Gson().toJson(new ProductPayExtra().setEasiioId(AppVariables.getCurrentEasiioId()).setPid(product.getPid()).setDuration(duration)));
        }
        return intent;
    }

}
