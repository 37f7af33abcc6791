/*
 * Serializable product category that groups a list of MemberTypeEntity plans. Instances are
 * ordered through compareTo by a category rank that getTypeCategory derives from productCategory.
 */
package com.beltenor.mechrevo.android.entity;

import java.io.Serializable;
import java.util.List;

public class ProductTypeEntity implements Comparable<ProductTypeEntity>, Serializable {

    /**
     * productCategory : product_tv
     * productCategoryName : 笔记本
     * productDesc : 产品描述1
     * products : [MemberTypeEntity]
     */

    private String productCategory;
    private String productCategoryName;
    private String productDesc;
    private List<MemberTypeEntity> products;

    private int typeCategory = 1;

    @Override
    public int compareTo(ProductTypeEntity o) {
        // Sorts in descending rank. A "product_pc" entry (2) compared against a "product_tv" entry
        // (1) gives 1 - 2 = -1, so pc sorts first.
        return o.getTypeCategory() - getTypeCategory();
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductCategoryName() {
        return productCategoryName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public List<MemberTypeEntity> getProducts() {
        return products;
    }

    public int getTypeCategory() {
        // equals is called on productCategory, so it must be set before this runs or a
        // NullPointerException follows. The two known categories overwrite any value given to
        // setTypeCategory, while any other category returns the stored value, which is 1 by
        // default.
        if (productCategory.equals("product_tv")) {
            typeCategory = 1;
        } else if (productCategory.equals("product_pc")) {
            typeCategory = 2;
        }
        return typeCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public void setProductCategoryName(String productCategoryName) {
        this.productCategoryName = productCategoryName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProducts(List<MemberTypeEntity> products) {
        this.products = products;
    }

    public void setTypeCategory(int typeCategory) {
        this.typeCategory = typeCategory;
    }
}
