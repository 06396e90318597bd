/*
 * Draws a retail map in map units: the base picture from the map data, one highlighted store
 * tinted through a colour-filtered layer, then each store's name label. Its measured size is the
 * map's, and as a MapGeometry placed at map origin with no offset it spans the floor area, which
 * suits InteractiveView's center view. setMapData and the colour setters write fills into the SVG
 * elements and fetch the picture again; a map point resolves through the map data to an element
 * id, which picks the highlight or a Store.
 */
package in.ubee.resources.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import in.ubee.models.MapSvgObject;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.private_.MapDrawable;
import in.ubee.private_.MapGeometry;
import in.ubee.private_.MapInteraction;
import in.ubee.private_.SvgElement;

import java.util.List;

/**
 * Draws a retail map's image, its stores' names and the highlighted store, in map units. Its area
 * on the map is the floor's (m_x, m_y, m_w, m_h).
 */
public class MapImageView extends View implements MapGeometry, MapInteraction {

    /**
     * Its id filters stores to this map; labels and store lookups read it, so setMapData must come
     * before stores are drawn or searched.
     */
    private RetailMap retailMap;
    private MapDrawable mapData;
    private Drawable drawable;
    private Drawable highlight;
    /**
     * Store objects, possibly of several maps; each use casts and checks the retail map id.
     */
    private List stores;

    private final Paint highlightPaint = new Paint();
    /**
     * Null means unset, and the SVG keeps its own fill.
     */
    private Integer hallColor;
    private Integer storesColor;
    private final Paint textPaint;

    public MapImageView(Context context) {
        super(context);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setHighlightColor(Color.rgb(255, 152, 0));
    }

    public void setMapData(RetailMap retailMap, MapSvgObject mapData) {
        this.retailMap = retailMap;
        this.mapData = mapData;
        // A new map drops the highlight taken from the previous data.
        highlight = null;
        applyColors();
        // Size follows the map, so a new map needs a new measure.
        requestLayout();
        invalidate();
    }

    public MapDrawable getMapDrawable() {
        return mapData;
    }

    public void releaseMapDataSource() {
        mapData = null;
        drawable = null;
        highlight = null;
        invalidate();
    }

    /**
     * @return the store of this map whose element lies under the point, or null
     */
    public Store findStoreAt(PointF point) {
        // A store matches when its svg id equals the element under the point and it belongs to
        // this retail map; the first match in list order wins.
        String svgId = mapData == null ? null : mapData.getLocationName(point);
        if (svgId != null && stores != null) {
            for (Object item : stores) {
                Store store = (Store) item;
                if (svgId.equals(store.getSvgId()) && retailMap.getId().equals(store.getRetailMapId())) {
                    return store;
                }
            }
        }
        return null;
    }

    /**
     * Highlights the store whose element lies under the point; elsewhere, clears the highlight.
     */
    public void onTap(PointF point) {
        String svgId = mapData == null ? null : mapData.getLocationName(point);
        // A tap on no element clears the highlight.
        highlight = svgId == null ? null : mapData.getFloorDrawable(svgId);
        invalidate();
    }

    public void deselectStore() {
        highlight = null;
        invalidate();
    }

    public void setStores(List stores) {
        this.stores = stores;
        // postInvalidate lets this be called off the main thread.
        postInvalidate();
    }

    public void setHallColor(int color) {
        hallColor = color;
        applyColors();
    }

    public void setHighlightColor(int color) {
        // A picture ignores colour filters, so the highlight is drawn through a layer that has one.
        highlightPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

    public void setStoresColor(int color) {
        storesColor = color;
        applyColors();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Paints the hall and the stores in their colours, when set, and redraws the image.
     */
    private void applyColors() {
        // Colours set before any map stay in the fields and are applied by the next setMapData.
        if (mapData == null) {
            return;
        }
        if (hallColor != null && mapData.getHall() != null) {
            mapData.getHall().setAttribute("fill", toHex(hallColor));
        }
        if (storesColor != null) {
            for (Object store : mapData.getStores()) {
                ((SvgElement) store).setAttribute("fill", toHex(storesColor));
            }
        }
        drawable = mapData.getDrawable(hallColor != null || storesColor != null);
        invalidate();
    }

    private static String toHex(int color) {
        // Drops alpha and pads to six hex digits: 0xFF00FF00 becomes #00FF00.
        return String.format("#%06X", color & 0xFFFFFF);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: the map's size rounded up, or 0 without data.
        setMeasuredDimension(mapData == null ? 0 : (int) Math.ceil(mapData.getWidth()),
                mapData == null ? 0 : (int) Math.ceil(mapData.getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // Drawn at intrinsic size from 0,0, one map unit per pixel; zooming comes from the parent
        // scaling this view.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        if (highlight != null) {
            highlight.setBounds(0, 0, highlight.getIntrinsicWidth(), highlight.getIntrinsicHeight());
            // The layer's paint filter applies when the layer is restored, tinting everything
            // drawn into it.
            canvas.saveLayer(0, 0, highlight.getIntrinsicWidth(), highlight.getIntrinsicHeight(), highlightPaint);
            highlight.draw(canvas);
            canvas.restore();
        }
        if (stores != null) {
            for (Object item : stores) {
                drawLabel(canvas, (Store) item);
            }
        }
    }

    /**
     * Writes the store's name centred in its text rectangle, turned by its angle in degrees and
     * shrunk to fit its width.
     */
    private void drawLabel(Canvas canvas, Store store) {
        if (store.getName() == null || !retailMap.getId().equals(store.getRetailMapId())) {
            return;
        }
        // The text rectangle's height is the font size, 12 when not positive.
        float size = store.getTextRectHeight() > 0 ? store.getTextRectHeight() : 12;
        textPaint.setTextSize(size);
        float width = textPaint.measureText(store.getName());
        if (store.getTextRectWidth() > 0 && width > store.getTextRectWidth()) {
            // Shrinks in proportion: a 100-wide name in an 80-wide rectangle at size 20 drops to
            // 16.
            textPaint.setTextSize(size * store.getTextRectWidth() / width);
        }
        canvas.save();
        canvas.rotate(store.getTextRectAngle(), store.getTextRectX(), store.getTextRectY());
        // ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically on the point the canvas turns around.
        canvas.drawText(store.getName(), store.getTextRectX(), store.getTextRectY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.restore();
    }

    @Override
    public float getRealX() {
        // The area starts at the drawable's translation, not necessarily at 0,0.
        return mapData == null ? 0 : mapData.getTranslateX();
    }

    @Override
    public float getRealY() {
        return mapData == null ? 0 : mapData.getTranslateY();
    }

    @Override
    public float getRealWidth() {
        return mapData == null ? 0 : mapData.getFloorWidth();
    }

    @Override
    public float getRealHeight() {
        return mapData == null ? 0 : mapData.getFloorHeight();
    }

    @Override
    public float getXOnMap() {
        // With map position and offset all 0, the view's top-left sits at the transform's origin.
        return 0;
    }

    @Override
    public float getYOnMap() {
        return 0;
    }

    @Override
    public float getXOffset() {
        return 0;
    }

    @Override
    public float getYOffset() {
        return 0;
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public boolean isZoomable() {
        return true;
    }

    @Override
    public boolean isRotatable() {
        return false;
    }
}
