/*
 * Feeds a RecyclerView with one row per key alias, each row a data-bound keys_view layout. The
 * constructor wraps each alias, its info text and the shared callback in a KeysViewModel.
 * onBindViewHolder then hands the model at each position to its row.
 */
package com.radiusnetworks.radbeacon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.radiusnetworks.radbeacon.databinding.KeysViewBinding;

import java.util.ArrayList;
import java.util.List;

public class KeyManagementAdapter extends RecyclerView.Adapter<KeyManagementAdapter.KeysViewHolder> {
    private LayoutInflater mInflater;
    public List<KeysViewModel> mKeyViewModel = new ArrayList<>();

    public class KeysViewHolder extends RecyclerView.ViewHolder {
        private KeysViewBinding mBinding;

        public KeysViewHolder(KeysViewBinding binding) {
            super(binding.getRoot());
            this.mBinding = binding;
        }
        public void bind(KeysViewModel viewModel) {
            this.mBinding.setKey(viewModel);
            // Runs the binding at once so that a recycled row shows its new model before it is
            // drawn.
            this.mBinding.executePendingBindings();
        }
    }

    public KeyManagementAdapter(Context context, List<String> aliases, List<String> info,
                                RadBeaconEKeyManagementActivity.keyViewCallback callback) {
        mInflater = LayoutInflater.from(context);
        // aliases and info are read by the same index, so info needs at least as many entries as
        // aliases, or get throws IndexOutOfBoundsException.
        for (int i = 0; i < aliases.size(); i++) {
            mKeyViewModel.add(new KeysViewModel(aliases.get(i), info.get(i), callback));
        }
    }


    @NonNull
    @Override
    public KeysViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        KeysViewBinding binding = DataBindingUtil.inflate(mInflater, R.layout.keys_view,
                parent, false);
        return new KeysViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull KeysViewHolder holder, int position) {
        mKeyViewModel.set(position, mKeyViewModel.get(position));
        holder.bind(mKeyViewModel.get(position));
    }

    @Override
    public int getItemCount() {
        return mKeyViewModel.size();
    }
}
