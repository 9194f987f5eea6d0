/*
 * Advances the image slider one page with animation, wrapping back to page 0 once currentPage
 * reaches the size of the response's "items" array.
 */
package com.velrivel.android.consumer.fragments.products;

import com.google.gson.JsonObject;

class ProductShowcaseFragment$5 implements Runnable {
    final ProductShowcaseFragment this$0;
    final JsonObject val$response;

    ProductShowcaseFragment$5(ProductShowcaseFragment this$0, JsonObject jsonObject) {
        this.this$0 = this$0;
        this.val$response = jsonObject;
    }

    public void run() {
        if (this.this$0.currentPage == this.val$response.get("items").getAsJsonArray().size()) {
            this.this$0.currentPage = 0;
        }
        // Post-increment shows currentPage and stores the next index; with 3 items the pages go 0,
        // 1, 2, then reset to 0.
        this.this$0.sliderViewPager.setCurrentItem(this.this$0.currentPage++, true);
    }
}
