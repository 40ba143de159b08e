package fenvedex.tools.birthdaycountdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

// The theme grid: one cell a theme, its picture and name. The first three are free; a later one
// that is not owned is dimmed and marked as still to be bought.
public class CustomGrid extends BaseAdapter {
    private final Context context;
    private final String[] names;
    private final int[] imageIds;
    private final Vector<Integer> ownedItems;

    public CustomGrid(Context context, String[] names, int[] imageIds, Vector<Integer> ownedItems) {
        this.context = context;
        this.names = names;
        this.imageIds = imageIds;
        this.ownedItems = ownedItems;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.rowstyle, parent, false);
        boolean locked = position > 2 && !ownedItems.contains(position);
        ImageView icon = cell.findViewById(R.id.icon);
        icon.setImageResource(imageIds[position]);
        icon.setAlpha(locked ? 0.4f : 1f);
        TextView label = cell.findViewById(R.id.themename);
        label.setText(locked ? names[position] + "\n(buy)" : names[position]);
        return cell;
    }
}
