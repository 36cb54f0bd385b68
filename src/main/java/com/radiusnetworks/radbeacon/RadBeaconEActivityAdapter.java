/*
 * Feeds the detail list: position 0 is a header bound to a beacon-wide view model, and each later
 * position is one slot bound to its own slot view model. The view type is the layout resource id,
 * which onCreateViewHolder uses to pick the binding and holder class. The view models are created
 * once in the constructor, and the holders only attach them to their bindings.
 */
package com.radiusnetworks.radbeacon;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.radiusnetworks.radbeacon.databinding.ItemRadbeaconEDetailHeaderBinding;
import com.radiusnetworks.radbeacon.databinding.RadbeaconESlotViewBinding;
import com.radiusnetworks.radbeaconkit.KeyStoreManager;
import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconEAdvSlot;

import java.util.ArrayList;
import java.util.List;

public class RadBeaconEActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Resources res;
    private LayoutInflater mInflater;
    /**
     * One view model per slot, in the order of the beacon's slot container; row n shows entry n -
     * 1.
     */
    private List<RadBeaconESlotViewModel> slotViewModelList = new ArrayList<>();
    private RadBeaconEViewModel headerViewModel;

    RadBeacon beacon;

    public RadBeaconEActivityAdapter(Context context,
                                     RadBeacon beacon,
                                     KeyStoreManager keyStoreManager,
                                     RadBeaconEActivity.UiCallback uiCallback) {

        this.mInflater = LayoutInflater.from(context);
        this.beacon = beacon;

        // The header gets its own view model over the same beacon, key store and callback.
        this.headerViewModel = new RadBeaconEViewModel(this.beacon, keyStoreManager, uiCallback);

        // Built once here, so the slot view models reflect the container as it was when the
        // adapter was made.
        for (RadBeaconEAdvSlot slot:beacon.getSlotContainer()) {
            this.slotViewModelList.add(new RadBeaconESlotViewModel(slot, uiCallback));
        }

        this.res = context.getResources();
    }

    // inflates the cell layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Only the header layout id is checked; every other view type gets a slot binding.
        if (viewType == R.layout.item_radbeacon_e_detail_header) {
            ItemRadbeaconEDetailHeaderBinding headerBinding = ItemRadbeaconEDetailHeaderBinding.inflate(mInflater, parent, false);
            holder = new HeaderViewHolder(headerBinding);
        } else {
            RadbeaconESlotViewBinding slotBinding = RadbeaconESlotViewBinding.inflate(mInflater, parent, false);
            holder = new MyViewHolder(slotBinding);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holder class, not position, decides which bind runs; the row type was already fixed by
        // getItemViewType.
        if (holder instanceof HeaderViewHolder) {
            // The header binds the beacon-wide view model
            ((HeaderViewHolder) holder).bind();
        } else if (holder instanceof MyViewHolder) {
            // Binds data relative to corresponding beacon slot for this position
            // The header takes position 0, so slot rows are offset by 1
            ((MyViewHolder) holder).bind(slotViewModelList.get(position - 1));
        }

    }


    // total number of cells
    @Override
    public int getItemCount() {
        // One extra row for the header. Example: 3 slots give 4 rows, and position 2 binds
        // slotViewModelList.get(1).
        return beacon.getSlotContainerSize() + 1;
    }


    @Override
    public int getItemViewType(int position) {

        // Only the first row is the header.
        if (position == 0) {
            return R.layout.item_radbeacon_e_detail_header;
        } else {
            return R.layout.radbeacon_e_slot_detail_view;
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RadbeaconESlotViewBinding binding;

        public MyViewHolder(RadbeaconESlotViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * executePendingBindings applies the new values right away, before the row is drawn, so a
         * recycled row does not briefly show the previous slot.
         */
        public void bind(RadBeaconESlotViewModel vm) {
            binding.setData(vm);
            binding.executePendingBindings();
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        ItemRadbeaconEDetailHeaderBinding binding;

        public HeaderViewHolder(ItemRadbeaconEDetailHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Always binds the single header view model made in the constructor.
         */
        public void bind() {
            binding.setData(headerViewModel);
            binding.executePendingBindings();
        }
    }
}
