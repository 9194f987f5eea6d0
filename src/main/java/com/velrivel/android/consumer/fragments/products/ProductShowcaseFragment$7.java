/*
 * Click handler for a suggestion TextView. It takes the view's text with surrounding whitespace
 * and every comma removed, finishes the host if it is already a results screen, and opens a new
 * results screen for that text.
 */
package com.velrivel.android.consumer.fragments.products;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velrivel.android.consumer.ProductSearchResultsActivity;

class ProductShowcaseFragment$7 implements View.OnClickListener {
    final ProductShowcaseFragment this$0;

    ProductShowcaseFragment$7(ProductShowcaseFragment this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        // Example: " shoes, " becomes "shoes". v must be a TextView, or the cast throws.
        String suggestion = ((TextView) v).getText().toString().trim().replace(",", "");
        if (this.this$0.getActivity() != null && (this.this$0.getActivity() instanceof ProductSearchResultsActivity)) {
            this.this$0.getActivity().finish();
        }
        Intent intent = new Intent((Context) this.this$0.mContext.get(), ProductSearchResultsActivity.class);
        intent.putExtra("search.products.suggestion.item.name", suggestion);
        // The department is null at the root and the current department otherwise; request code 6
        // matches the other search launches.
        intent.putExtra("department", this.this$0.isRoot() ? null : this.this$0.currentDepartment);
        this.this$0.startActivityForResult(intent, 6);
    }
}
