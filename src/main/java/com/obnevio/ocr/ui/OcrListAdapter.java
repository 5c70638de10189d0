/*
 * Shows each recognition result (OcrImage) as one row of a RecyclerView. A row shows a progress
 * bar while type is 0, and otherwise shows a panel with the recognized text, a failure notice or a
 * no-content notice. Tapping the checkbox flips the item's selection flag and asks the owning
 * fragment to refresh its select-button text. Tapping the panel of a successful item opens the
 * detail screen, and tapping a failed one resets it to recognizing and asks the fragment's
 * presenter to retry. setData swaps in the items but does not notify the adapter, so the caller
 * must trigger a refresh.
 */
package com.obnevio.ocr.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.identify.OcrListPresenter;

import java.util.List;

public class OcrListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OcrIdentifyListFragment mFragment;
    public List<OcrImage> ocrImages = Lists.newArrayList();

    public OcrListAdapter(OcrIdentifyListFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null or empty and its size otherwise, so a null list never
        // reaches size() here.
        return ocrImages != null && ocrImages.size() > 0 ? ocrImages.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        // onCreateViewHolder only builds OcrItemViewHolder, so this guard only skips holders
        // created elsewhere.
        if (!(viewHolder instanceof OcrItemViewHolder)) {
            return;
        }
        final OcrImage ocr = ocrImages.get(position);
        int type = ocr.getType();
        // 类型：0 识别中，1 识别成功，2 识别失败，3 无文字内容
        if (type == 0) {
            ((OcrItemViewHolder) viewHolder).identifiedContainer.setVisibility(View.GONE);
            ((OcrItemViewHolder) viewHolder).identifyingPb.setVisibility(View.VISIBLE);
        } else {
            // Runs on every bind of a finished row (type 1, 2 or 3), so the fragment's button is
            // refreshed once per such row each time the list rebinds.
            mFragment.refreshBtn();
            ((OcrItemViewHolder) viewHolder).identifiedContainer.setVisibility(View.VISIBLE);
            ((OcrItemViewHolder) viewHolder).identifyingPb.setVisibility(View.GONE);
            // Type 1 shows the text, type 3 hides the text for the no-content notice, and type 2
            // hides it for the failure notice and also disables it.
            if (type == 1) {
                ((OcrItemViewHolder) viewHolder).ocrText.setVisibility(View.VISIBLE);
                ((OcrItemViewHolder) viewHolder).identifyFailContainer.setVisibility(View.GONE);
                ((OcrItemViewHolder) viewHolder).identifyNoContentContainer.setVisibility(View.GONE);
                ((OcrItemViewHolder) viewHolder).ocrText.setEnabled(true);
            } else if (type == 3) {
                ((OcrItemViewHolder) viewHolder).ocrText.setVisibility(View.GONE);
                ((OcrItemViewHolder) viewHolder).identifyFailContainer.setVisibility(View.GONE);
                ((OcrItemViewHolder) viewHolder).identifyNoContentContainer.setVisibility(View.VISIBLE);
                ((OcrItemViewHolder) viewHolder).ocrText.setEnabled(true);
            } else if (type == 2) {
                ((OcrItemViewHolder) viewHolder).ocrText.setVisibility(View.GONE);
                ((OcrItemViewHolder) viewHolder).identifyFailContainer.setVisibility(View.VISIBLE);
                ((OcrItemViewHolder) viewHolder).identifyNoContentContainer.setVisibility(View.GONE);
                ((OcrItemViewHolder) viewHolder).ocrText.setEnabled(false);
            }
        }
        // The icon is set from the item's own flag on each bind, so a recycled holder never keeps
        // the previous row's checkbox state.
        int checkBoxImageResId = ocr.isSelected() ? R.drawable.vd_ic_ocr_selected : R.drawable.vd_ic_ocr_unselect;
        ((OcrItemViewHolder) viewHolder).selectIv.setImageResource(checkBoxImageResId);
        ((OcrItemViewHolder) viewHolder).thumbnailIv.setImageBitmap(ocr.getThumbnail());
        ((OcrItemViewHolder) viewHolder).ocrText.setText(ocr.getText());
        if (ocr.getType() == 1) {
            ((OcrItemViewHolder) viewHolder).identifiedContainer.setClickable(true);
        } else {
            ((OcrItemViewHolder) viewHolder).identifiedContainer.setClickable(false);
        }
        ((OcrItemViewHolder) viewHolder).selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the captured OcrImage directly and repaints only this icon, without
                // notifyItemChanged, before the fragment recounts the selection.
                ocr.setSelected(!ocr.isSelected());
                int checkBoxImageResId = ocr.isSelected() ? R.drawable.vd_ic_ocr_selected : R.drawable.vd_ic_ocr_unselect;
                ((OcrItemViewHolder) viewHolder).selectIv.setImageResource(checkBoxImageResId);
                mFragment.refreshSelectBtnText();
            }
        });
        ((OcrItemViewHolder) viewHolder).identifiedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the type at click time, not bind time, because a retry or a finished
                // recognition may have changed the item since the row was bound.
                int type = ocr.getType();
                if (type == 1) {
                    OcrIdentifyDetailActivity.launchOcrDetailActivity(mFragment.getActivity(), ocr, mFragment.isFromNote(), true);
                } else if (type == 2) {
                    // 识别失败时点击重试
                    ocr.setType(0);
                    // Rebinding after setType(0) shows the progress bar at once, for example a
                    // failed row at position 3 spins again before the presenter answers; the
                    // position is the one captured at bind time.
                    notifyItemChanged(position);
                    OcrListPresenter presenter = mFragment.getPresenter();
                    // With no presenter the item stays at type 0, so the row keeps spinning until
                    // something else changes it.
                    if (presenter != null) {
                        presenter.startRetry(ocr);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still applies the layout params from the item layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ocr_identify_list_item, parent, false);
        return new OcrItemViewHolder(itemView);
    }

    public void setData(List<OcrImage> imgs) {
        // Clearing first means a null imgs throws from addAll after the old items are already
        // gone.
        ocrImages.clear();
        ocrImages.addAll(imgs);
    }

    public class OcrItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout identifiedContainer, identifyFailContainer, identifyNoContentContainer;
        public ProgressBar identifyingPb;
        public ImageView selectIv, thumbnailIv;
        public TextView ocrText;

        public OcrItemViewHolder(@NonNull View itemView) {
            super(itemView);
            //正在识别
            identifyingPb = itemView.findViewById(R.id.ocr_item_identifying_container);
            identifiedContainer = itemView.findViewById(R.id.ocr_item_identified_container);
            identifyFailContainer = itemView.findViewById(R.id.identify_failed_container);
            identifyNoContentContainer = itemView.findViewById(R.id.identify_no_content_container);

            selectIv = itemView.findViewById(R.id.ocr_checkbox_select);
            thumbnailIv = itemView.findViewById(R.id.ocr_img_thumbnail);
            ocrText = itemView.findViewById(R.id.ocr_text);
        }
    }
}
