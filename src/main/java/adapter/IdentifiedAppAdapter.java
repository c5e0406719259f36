/*
 * Shows a list of authorised apps in a RecyclerView, one inflated row per entry, with a name line
 * and a package line filled from each entry.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.heytap.cdo.security.domain.AuthAppDto;
import com.oplus.appdetail.R;

import java.util.List;

/**
 * One cell per authorised app: its name, and its package name below.
 */
public class IdentifiedAppAdapter extends RecyclerView.Adapter<IdentifiedAppAdapter.AppHolder> {

    /**
     * Kept as passed, not copied, and may be null, which getItemCount treats as an empty list.
     */
    private final List<AuthAppDto> apps;

    public IdentifiedAppAdapter(List<AuthAppDto> apps) {
        this.apps = apps;
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_identified_app_authlist, parent, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        AuthAppDto dto = apps.get(position);
        String name = dto.getAppName();
        // A null or empty app name falls back to the package name, so name "" with package "a.b"
        // shows "a.b" on both lines.
        holder.name.setText(name == null || name.isEmpty() ? dto.getPkgName() : name);
        holder.pkg.setText(dto.getPkgName());
    }

    @Override
    public int getItemCount() {
        // Zero for a null list means onBindViewHolder is never asked to index into null.
        return apps == null ? 0 : apps.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView pkg;

        AppHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.auth_app_name);
            pkg = itemView.findViewById(R.id.auth_app_pkg);
        }
    }
}
