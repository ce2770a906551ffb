package com.solnonia.hvat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * An adapter backed by a list of objects, shown through their text, which can be filtered by a prefix.
 *
 * @param <T> the type of the data items
 */
public class ArrayAdapterBase<T> extends BaseAdapter implements Filterable {
    /**
     * Contains the list of objects that serve as the data items.
     */
    protected List<T> objects;

    /**
     * Lock used to modify the content of {@link #objects}. Any write operation
     * performed on the list should be synchronized on this lock. This lock is also
     * used by the filter (see {@link #getFilter()} to make a synchronized copy of
     * the original list of data.
     */
    protected final Object lock = new Object();

    private int resource;
    private LayoutInflater inflater;
    private int dropDownResource;
    private int textViewResourceId = 0;
    /**
     * Null until the first filter run. After that it holds the full data while objects holds only
     * the filtered view, so writes go here instead.
     */
    protected ArrayList<T> unfilteredObjects;
    private Context context;
    protected Filter filter;

    /**
     * The inflated resource must be a TextView, whose text is set to the one of {@link #getItem(int)}.
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the ListView.
     */
    public ArrayAdapterBase(Context context, int resource, List<T> objects) {
        // A textViewResourceId of 0 means the inflated view itself must be a TextView.
        init(context, resource, 0, objects);
    }

    /**
     * The inflated resource must be a TextView, whose text is set to the one of {@link #getItem(int)}.
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the ListView.
     */
    public ArrayAdapterBase(Context context, int resource, T[] objects) {
        // The array is copied into a modifiable list.
        init(context, resource, 0, new ArrayList<T>(Arrays.asList(objects)));
    }

    /**
     * Once a filter has run, new items go into the unfiltered list. They appear only after the
     * next filtering, not in the current filtered view.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            if (unfilteredObjects != null) {
                unfilteredObjects.addAll(collection);
            } else {
                objects.addAll(collection);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Once a filter has run, this empties the unfiltered list and leaves the current filtered view
     * until the next filtering.
     */
    public void clear() {
        synchronized (lock) {
            if (unfilteredObjects != null) {
                unfilteredObjects.clear();
            } else {
                objects.clear();
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    private boolean notifyOnChange = true;

    /**
     * Each explicit notification also re-arms notifyOnChange.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    /**
     * Initializes the adapter.
     *
     * @param context            The current context.
     * @param resource           The resource ID for a layout file containing a layout to use when
     *                           instantiating views.
     * @param textViewResourceId The id of the TextView within the layout resource to be populated
     * @param objects            The objects to represent in the ListView.
     */
    private void init(Context context, int resource, int textViewResourceId, List<T> objects) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Drop-down views use the same layout until setDropDownViewResource changes it.
        this.dropDownResource = resource;
        this.resource = resource;
        this.objects = objects;
        this.textViewResourceId = textViewResourceId;
    }

    /**
     * Returns the context associated with this array adapter. The context is used
     * to create views from the resource passed to the constructor.
     *
     * @return The Context associated with this adapter.
     */
    public Context getContext() {
        return context;
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
        return objects.size();
    }

    /**
     * {@inheritDoc}
     */
    public T getItem(int position) {
        return objects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        return objects.indexOf(item);
    }

    /**
     * {@inheritDoc}
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever filtering or edits reorder the
        // items.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, resource);
    }

    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent,
                                        int resource) {
        View view;
        TextView text;

        // A recycled view is reused as-is, so it must come from the same layout resource.
        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            // A ClassCastException from either cast is turned into an IllegalStateException below.
            if (textViewResourceId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(textViewResourceId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        T item = getItem(position);
        // CharSequence items are set directly so they keep any styling; other items are shown
        // through toString.
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }

        return view;
    }

    /**
     * <p>Sets the layout resource to create the drop down views.</p>
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.dropDownResource = resource;
    }

    /**
     * {@inheritDoc}
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResource);
    }

    /**
     * {@inheritDoc}
     */
    public Filter getFilter() {
        // One filter is created lazily per adapter and reused afterwards.
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    /**
     * <p>An array filter constrains the content of the array adapter with
     * a prefix. Each item whose text and words all do not start with the supplied prefix
     * is removed from the list.</p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first run snapshots objects as the unfiltered source. Later runs always filter
            // from this snapshot, never from the previous filtered result.
            if (unfilteredObjects == null) {
                synchronized (lock) {
                    unfilteredObjects = new ArrayList<T>(objects);
                }
            }

            // A null or empty prefix yields a copy of every item.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    // The copy is taken under the lock so the filtering thread iterates a list
                    // that no writer changes meanwhile.
                    list = new ArrayList<T>(unfilteredObjects);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Both sides are lower-cased with Locale.US, so matching ignores case the same way
                // on every device locale.
                String prefixString = prefix.toString().toLowerCase(Locale.US);

                ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<T>(unfilteredObjects);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    final String valueText = value.toString().toLowerCase(Locale.US);

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // For example, "sm" matches "John Smith" through the word "smith", but
                        // "ith" does not. Repeated spaces produce empty words, which never start
                        // with a non-empty prefix.
                        final String[] words = valueText.split(" ");

                        // Start at index 0, in case valueText starts with space(s)
                        boolean matchFound = false;
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                matchFound = true;
                                break;
                            }
                        }

                        if (matchFound) {
                            newValues.add(value);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list replaces objects, so getCount, getItem and getPosition now reflect
            // the filter.
            objects = (List<T>) results.values;
            // With no matches the data set is invalidated instead of reported as changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
