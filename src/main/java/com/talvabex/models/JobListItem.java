/*
 * Plain mutable bean with a no-arg constructor and setters; every field is null until it is set.
 * The price is kept as a string, so any currency text or formatting is stored exactly as given.
 */
package com.talvabex.models;

/**
 * One product of the strip under a job's details: its page, image and price.
 */
public class JobListItem {
    private String productUrl;
    private String productImageUrl;
    private String productPrice;

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
