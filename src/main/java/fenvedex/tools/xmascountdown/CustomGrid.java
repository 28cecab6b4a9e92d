/*
 * Feeds a grid of theme cells, one per entry of names, showing the image at the same index with
 * the name as its label. Positions above startPaid that ownedItems does not hold get a second line
 * with the "to buy" string. The arrays and the vector are kept as given, so later changes to them
 * show the next time a cell is drawn.
 */
package fenvedex.tools.xmascountdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

/**
 * Adapter of the theme grid: one cell per theme name with its image. Positions past startPaid
 * that ownedItems lacks are marked as still to buy.
 */
public class CustomGrid extends BaseAdapter {

	private final Context context;
	private final String[] names;
	private final int[] images;
	private final Vector<Integer> ownedItems;
	private final int startPaid;

	public CustomGrid(Context context, String[] names, int[] images,
			Vector<Integer> ownedItems, int startPaid) {
		this.context = context;
		this.names = names;
		this.images = images;
		this.ownedItems = ownedItems;
		this.startPaid = startPaid;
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
		View cell = convertView;
		// A recycled cell still carries the previous position's image and text, so both are set
		// again below on every call rather than only after inflating.
		if (cell == null) {
			cell = LayoutInflater.from(context).inflate(R.layout.grid_cell, parent, false);
		}
		((ImageView) cell.findViewById(R.id.grid_image)).setImageResource(images[position]);

		String text = names[position];
		// The test is strictly greater, so startPaid itself counts as free: with startPaid 7, cell
		// 7 is never marked, while cell 8 is marked unless ownedItems contains 8. The int position
		// is boxed to an Integer, so contains compares by value.
		if (position > startPaid && !ownedItems.contains(position)) {
			text += "\n" + context.getString(R.string.tobuy);
		}
		((TextView) cell.findViewById(R.id.grid_text)).setText(text);
		return cell;
	}
}
