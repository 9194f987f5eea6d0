/*
 * Shows a QR code for one order. setUpView encodes a custom-scheme string holding the order id and
 * store id into a 200 by 200 QR bitmap, compresses it to JPEG bytes and has Glide load those bytes
 * into the qr_code view. The order comes only through newInstance; without it or a live context
 * nothing is drawn.
 */
package com.velrivel.android.consumer.fragments.orders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.orders.Order;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class OrderQRCodeFragment extends Fragment {

    private View rootView;

    private WeakReference<Context> context;

    ImageView qr_code;

    private Order order;

    public static OrderQRCodeFragment newInstance(Order order) {
        OrderQRCodeFragment fragment = new OrderQRCodeFragment();
        fragment.order = order;
        return fragment;
    }

    public OrderQRCodeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_order_qr_code, container, false);
        ButterKnife.bind(this, rootView);

        setUpView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    private void setUpView() {
        if (context == null || context.get() == null || order == null) {
            return;
        }

        BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
        // Both ids are inserted with %s, so a null id becomes the text "null" instead of causing a
        // failure.
        String contents = String.format("freshopadmin://order?id=%s&store_id=%s", order.getId(), order.getStoreId());

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The size is in pixels of the bit matrix; ZXing throws WriterException if the
            // contents cannot be encoded, and the catch below only logs it.
            BitMatrix bitMatrix = multiFormatWriter.encode(contents, barcodeFormat, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);//creating bitmap of code

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the resulting byte array is what Glide
            // decodes, and Glide.with(this) ties the load to this fragment's lifecycle.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] b = bytes.toByteArray();

            Glide
                    .with(this)
                    .asBitmap()
                    .load(b)
                    .into(qr_code);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
