/*
 * Runnable that inserts a placeholder product at a captured position in the fragment's
 * DepartmentsAdapter, which is read through the adapter field's get() call.
 */
package com.velrivel.android.consumer.fragments.products;

import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.model.products.Product;

class ProductShowcaseFragment$8 implements Runnable {
    final ProductShowcaseFragment this$0;
    final Product val$emptyProduct;
    final int val$position;

    ProductShowcaseFragment$8(ProductShowcaseFragment this$0, Product product, int i) {
        this.this$0 = this$0;
        this.val$emptyProduct = product;
        this.val$position = i;
    }

    /**
     * Calls addEmptyProduct with the product and position captured at construction; the cast
     * assumes the held adapter is a DepartmentsAdapter.
     */
    public void run() {
        ((DepartmentsAdapter) this.this$0.adapter.get()).addEmptyProduct(this.val$emptyProduct, this.val$position);
    }
}
