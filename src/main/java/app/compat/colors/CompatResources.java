/*
 * Returns color state lists and drawables for a Context, and on API 23 and later it defers to the
 * framework directly. On older versions getColorStateList first checks a cache keyed weakly by
 * Context and then by resource id. An entry counts only while the Context's current Configuration
 * equals the one stored with it. On a miss it inflates the XML resource and caches the result, and
 * plain color values or failed inflation fall through to ContextCompat. All cache access goes
 * through one lock, and a per-thread TypedValue serves the color-type check.
 */
package app.compat.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

public final class CompatResources{

    /**
     * One TypedValue per thread, created on first use by getTypedValue, so isColorType neither
     * allocates on each call nor shares a buffer across threads.
     */
    private static final ThreadLocal<TypedValue> tempTypedValue;
    /**
     * Weak keys let an entry disappear once its Context is otherwise unreachable; each SparseArray
     * maps a resource id to the list and the Configuration it was built under.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListEntry>> colorCache;
    /**
     * Guards every read and write of colorCache, since neither WeakHashMap nor SparseArray is
     * thread-safe.
     */
    private static final Object cacheLock;

    static{
        tempTypedValue=new ThreadLocal<>();
        colorCache=new WeakHashMap<>(0);
        cacheLock=new Object();
    }

    private static void addToCache(Context context, int resourceId,  ColorStateList colorStateList)
    {
        synchronized (CompatResources.cacheLock)
        {
            WeakHashMap<Context, SparseArray<ColorStateListEntry>> colorCache = CompatResources.colorCache;
            SparseArray<ColorStateListEntry> contextEntries = colorCache.get(context);
            if (contextEntries == null)
            {
                contextEntries = new SparseArray<ColorStateListEntry>();
                colorCache.put(context, contextEntries);
            }
            contextEntries.append(resourceId, new ColorStateListEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resourceId)
    {
        synchronized (CompatResources.cacheLock)
        {
            SparseArray<ColorStateListEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0)
            {
                ColorStateListEntry entry = entries.get(resourceId);
                if (entry != null)
                {
                    // A Configuration change such as rotation makes the stored one unequal, so the
                    // stale entry is removed and null is returned, and the caller inflates again.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) return entry.colors;
                    entries.remove(resourceId);
                }
            }
        }
        return null;
    }

    public static ColorStateList getColorStateList(Context context, int resourceId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return context.getColorStateList(resourceId);
        ColorStateList cachedColorStateList = getCachedColorStateList(context, resourceId);
        if (cachedColorStateList != null) return cachedColorStateList;
        ColorStateList colorStateList = inflateColorStateList(context, resourceId);
        if (colorStateList != null)
        {
            addToCache(context, resourceId, colorStateList);
            return colorStateList;
        }
        // Reached when the id holds a plain color or its XML could not be parsed, so nothing is
        // cached for it.
        return ContextCompat.getColorStateList(context, resourceId);
    }

    public static Drawable getDrawable(Context context, int resourceId) {
        return AppCompatResources.getDrawable(context, resourceId);
    }

    private static TypedValue getTypedValue()
    {
        TypedValue value;
        ThreadLocal<TypedValue> typedValueThreadLocal = CompatResources.tempTypedValue;
        if ((value = typedValueThreadLocal.get()) == null)
        {
            value = new TypedValue();
            typedValueThreadLocal.set(value);
        }
        return value;
    }

    private static ColorStateList inflateColorStateList(Context context, int resourceId)
    {
        // Color literals have no XML to parse, so returning null hands them to the caller's
        // fallback.
        if (isColorType(context, resourceId)) return null;
        Resources resources = context.getResources();
        XmlResourceParser layoutResource = resources.getXml(resourceId);
        try
        {
            return ColorStateListInflaterCompat.createFromXml(resources, layoutResource, context.getTheme());
        }
        catch (Exception e)
        {
            // Any parse error is logged and turned into null rather than thrown.
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
        }
        return null;
    }

    private static boolean isColorType(Context context, int resourceId)
    {
        Resources resources = context.getResources();
        TypedValue value = getTypedValue();
        // Passing true resolves references, so an id that aliases a color literal is also treated
        // as a color.
        resources.getValue(resourceId, value, true);
        int type = value.type;
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class ColorStateListEntry
    {
        final ColorStateList colors;
        final Configuration configuration;

        ColorStateListEntry(ColorStateList colors, Configuration configuration)
        {
            this.colors = colors;
            this.configuration = configuration;
        }
    }
}
