package com.syvinor.shake.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvinor.shake.ShakeInfo;
import com.syvinor.shake.internal.domain.models.TouchEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewUtils {

    public static float dpToPx(Context context, float dp) {
        // The cast to float avoids integer division. At 480 dpi, 8 dp gives 8 * (480 / 160) = 24
        // px.
        return dp *
                (context.getResources().getDisplayMetrics().densityDpi /
                        (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Get all GLSurfaceView nested in a view hierarchy.
     * @param view A view whose hierarchy GLSurfaceViews will be fetched.
     * @return List of nested GLSurfaceViews.
     */
    public static List getGLSurfaceViews(View view) {
        // Only descendants are searched, never the passed view itself. A non-ViewGroup root
        // therefore yields an empty list.
        if (!(view instanceof ViewGroup)) {
            return new ArrayList<>();
        }

        List glSurfaceViews = new ArrayList();
        List descendants = getDescendants(view);
        for (Object descendant : descendants) {
            if (descendant instanceof GLSurfaceView) {
                glSurfaceViews.add(descendant);
            }
        }
        return glSurfaceViews;
    }

    /**
     * Get view rect relative to parent view.
     * @param view A view to calculate rect.
     * @param parent Parent view.
     * @return Parent view relative rect.
     */
    public static Rect getRectInParent(View view, ViewGroup parent) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        // The view must be a descendant of parent. Otherwise offsetDescendantRectToMyCoords throws
        // IllegalArgumentException.
        parent.offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    /**
     * Check if first view contains second view.
     * @param first First view.
     * @param second Second view.
     * @return True if first view contains second view. Otherwise, false.
     */
    public static boolean containsView(View first, View second) {
        Rect firstRect = new Rect();
        Rect secondRect = new Rect();
        first.getGlobalVisibleRect(firstRect);
        second.getGlobalVisibleRect(secondRect);
        // Both rects are the visible parts in global coordinates. An empty first rect always gives
        // false.
        return firstRect.contains(secondRect);
    }

    private static TouchEvent.PropertyType resolveType(String value, TouchEvent.PropertyType type) {
        return StringUtils.isBlank(value) ? TouchEvent.PropertyType.NONE : type;
    }

    /**
     * Get all view's children recursively.
     * @param view A view whose contents will be fetched.
     * @return All views's children recursively.
     */
    public static List getDescendants(View view) {
        // The list is in pre-order: a parent comes before its own children, and siblings appear in
        // child-index order. isCovered relies on this order as a stacking order.
        if (view == null) {
            return new ArrayList<>();
        }
        if (!(view instanceof ViewGroup)) {
            return new ArrayList<View>();
        }

        ViewGroup viewGroup = (ViewGroup) view;
        List<View> descendants = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            descendants.add(child);
            descendants.addAll(getDescendants(child));
        }
        return descendants;
    }

    /**
     * Check if view has a view with same id in the view hierarchy.
     * @param parent A view that will be searched for a view with same id.
     * @param toFind A view to search for.
     * @return True if parent view has a view with same id. Otherwise, false.
     */
    public static boolean hasViewWithSameId(View parent, View toFind) {
        // findViewById also checks parent itself, so this returns true when parent is toFind, or
        // is an ancestor of it.
        return parent.findViewById(toFind.getId()) != null;
    }

    /**
     * Get all SurfaceViews nested in a view hierarchy.
     * @param view A view whose hierarchy SurfaceViews will be fetched.
     * @return List of nested SurfaceViews.
     */
    public static List getSurfaceViews(View view) {
        if (!(view instanceof ViewGroup)) {
            return new ArrayList<>();
        }

        List surfaceViews = new ArrayList();
        List descendants = getDescendants(view);
        for (Object descendant : descendants) {
            // GLSurfaceView extends SurfaceView, so it is excluded here. This keeps this list
            // separate from getGLSurfaceViews.
            if (descendant instanceof SurfaceView && !(descendant instanceof GLSurfaceView)) {
                surfaceViews.add(descendant);
            }
        }
        return surfaceViews;
    }

    /**
     * Get all TextureViews nested in a view hierarchy.
     * @param view A view whose hierarchy TextureViews will be fetched.
     * @return List of nested TextureViews.
     */
    public static List getTextureViews(View view) {
        if (!(view instanceof ViewGroup)) {
            return new ArrayList<>();
        }

        List textureViews = new ArrayList();
        List descendants = getDescendants(view);
        for (Object descendant : descendants) {
            if (descendant instanceof TextureView) {
                textureViews.add(descendant);
            }
        }
        return textureViews;
    }

    /**
     * Get text from view.
     * @param view A view from which text will be fetched.
     * @return Text bundle first item contains the type of the property, second is the actual data.
     */
    public static Pair<TouchEvent.PropertyType, String> getViewText(View view) {
        // Sources are tried in a fixed order: resource entry name, then content description, then
        // TextView text, then EditText hint. The first non-blank one wins, and propertyType names
        // the source that produced data.
        TouchEvent.PropertyType propertyType = TouchEvent.PropertyType.NONE;
        String data = null;

        ShakeInfo info = ShakeInfoProvider.getInfo();
        if (info != null && "Android".equals(info.getPlatform())) {
            try {
                // A view with no resource id makes getResourceEntryName throw. The exception is
                // swallowed and data is left as it was, so the code falls through to the content
                // description.
                data = view.getResources().getResourceEntryName(view.getId());
                propertyType = resolveType(data, TouchEvent.PropertyType.ID);
            } catch (Exception ignored) {
            }
        }
        if (StringUtils.isBlank(data)) {
            // fall back to the content description
            CharSequence contentDescription = view.getContentDescription();
            // From this step on, data is never null. An empty string is used instead.
            data = contentDescription != null ? contentDescription.toString() : "";
            propertyType = resolveType(data, TouchEvent.PropertyType.CONTENT_DESCRIPTION);
        }

        if (StringUtils.isBlank(data) && view instanceof TextView) {
            TextView textView = (TextView) view;

            // label or text
            data = textView.getText().toString();
            propertyType = resolveType(data, TouchEvent.PropertyType.TEXT);

            // if content description and text is empty, check for hint
            if (StringUtils.isBlank(data) && view instanceof EditText) {
                data = textView.getHint() != null ? textView.getHint().toString() : "";
                // Only reached for an EditText whose text and content description are both blank.
                // A blank hint leaves the type as NONE.
                propertyType = resolveType(data, TouchEvent.PropertyType.HINT);
            }
        }

        return new Pair<>(propertyType, data);
    }

    public static int getScreenX(View view) {
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        return locationOnScreen[0];
    }

    public static int getScreenY(View view) {
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        return locationOnScreen[1];
    }

    /**
     * Checks if view is visible on screen.
     * @param view A view to check.
     * @return True if at least 1px of view is visible on screen. Otherwise, false.
     */
    public static boolean isOnScreen(View view) {
        Rect viewVisibilityRect = new Rect();
        view.getGlobalVisibleRect(viewVisibilityRect);
        // System display metrics cover the whole display rather than the app window. A view
        // outside the window but inside the display still counts as on screen.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        Rect screenRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        return viewVisibilityRect.intersect(screenRect);
    }

    /**
     * Checks if view is covered by another view.
     * @param view A view to check.
     * @return True if a view is covered by another view. Otherwise, false.
     */
    public static boolean isCovered(View view) {
        // A later index in the pre-order list is treated as drawn later, and so as lying above the
        // view.
        List descendants = getDescendants(view.getRootView());
        for (Object descendant : descendants) {
            int viewZOrder = descendants.indexOf(descendant);
            int viewPositionZOrder = descendants.indexOf(view);

            // The id test skips the view itself and its ancestors, since they contain a view with
            // that id. Only views later in order that fully contain the view's visible rect are
            // counted.
            if (!ViewUtils.hasViewWithSameId((View) descendant, view) &&
                    ViewUtils.containsView((View) descendant, view) &&
                    viewZOrder > viewPositionZOrder) {
                // A coverer must be fully opaque, with alpha exactly 1, and must have a
                // background. Transparent or background-less overlays do not hide the view.
                if (((View) descendant).getAlpha() == 1f && ((View) descendant).getBackground() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isVisibleToUser(View view) {
        // Checks run from cheapest to costliest. isCovered walks the whole window tree, so it runs
        // last and only when the earlier checks pass.
        return view != null && view.isShown() && isOnScreen(view) && !isCovered(view);
    }
}
