/*
 * Draws dealer pins on a map, plus an info bubble with name, address and a GO icon for the
 * selected pin. A tap either changes the selection or opens the dealer details screen. setDealers
 * must be called before the first draw, because every draw rebuilds the location list from the
 * dealers and onTap hit-tests against that list. drawInfoWindow stores the GO icon position in
 * arrowPointCoordinates, and onTap reads it back. The context must be a DealersActivity, since
 * onTap casts it.
 */
package com.lorriza.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lorriza.apph.DealerDetailsActivity;
import com.lorriza.apph.DealersActivity;
import com.lorriza.apph.R;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Dealer;

import java.util.ArrayList;
import java.util.List;

public class MapLocationOverlay extends Overlay
{
	private List<MapLocation> mLocations;
	/**
	 * Null when no bubble is shown; set by onTap and read by drawInfoWindow.
	 */
	private MapLocation selectedMapLocation;
	private List<Dealer> dealers;
	private Bitmap serviceIcondetails;
	private Bitmap dealerIcondetails;
	private Bitmap allIcondetails;
	private Bitmap serviceIcon;
	private Bitmap dealerIcon;
	private Bitmap allIcon;
	private Bitmap goIcon;
	private Handler mHandler = new Handler() ;
	private Context appContext;
	private Paint innerPaint, borderPaint, detailsPaint;
	private Paint textPaint;
	/**
	 * False until the first draw finishes, so that first pass records pin positions without
	 * drawing any pins.
	 */
	private boolean checkAnimationEnded;
	private int[] start,end;
	private boolean flag=false;
	/**
	 * Top-left corner of the GO icon, in screen pixels, from the last drawn bubble; stays (0,0)
	 * until a bubble is drawn.
	 */
	private Point arrowPointCoordinates=new Point();

	public MapLocationOverlay(Context ctx) 
	{
		appContext = ctx;

		BitmapFactory.Options opt=new BitmapFactory.Options();
		// The details icons are decoded at sample size 2 and the pin icons at 3, so the pin set is
		// smaller. serviceIcondetails sizes the arrow hit box and dealerIcon sizes the pin hit
		// box.
		opt.inSampleSize=2;
		serviceIcondetails = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_key_big,opt);
		dealerIcondetails = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_dealer_big,opt);
		allIcondetails = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_all_big,opt);

		BitmapFactory.Options opt1=new BitmapFactory.Options();
		opt1.inSampleSize=3;
		serviceIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_key_big,opt1);
		dealerIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_dealer_big,opt1);
		allIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_all_big,opt1);
		
		goIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.go);
	}

	private void fillYCoordinateArrayForPinDropAnimation()
	{
		// A new list on each call; a null dealer list makes this throw, so setDealers has to come
		// first.
		mLocations = new ArrayList<MapLocation>();
		for (Dealer dealer : dealers) 
		{
			mLocations.add(new MapLocation(dealer.Name, dealer.Latitude, dealer.Longitude, dealer));
		}

		// Both arrays match the location count; start keeps its zeros and end is filled by
		// drawMapLocations.
		start = new int[mLocations.size()];
		end = new int[mLocations.size()];
	}
	/**
	 * True when every start value is at least the matching end value, and also for empty arrays.
	 * For example, {5,10} against {5,8} is true and {3} against {5} is false. end must be at least
	 * as long as start.
	 */
	private boolean checkTwoArrayForEquality(int[]start,int[]end)
	{
		boolean result=true;
		for (int i = 0; i < start.length; i++) {
			if(start[i]<end[i])
			{
				result=false;
				break;
			}
		}
		Log.v("Coor", "Coor Resut = "+result);
		return result;
	}
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,long when) 
	{
		// Order matters: the list is rebuilt, then the pins are drawn, then the bubble is painted
		// over them.
		super.draw(canvas, mapView, shadow);
		fillYCoordinateArrayForPinDropAnimation();
		drawMapLocations(canvas, mapView, shadow);
		drawInfoWindow (canvas, mapView, shadow);
		checkAnimationEnded=true;
		return true;
	}

	public void setDealers(List<Dealer> dealers) 
	{
		this.dealers = dealers;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) 
	{
		boolean tapHandled = true; 	
		boolean isRemovePriorPopup = selectedMapLocation != null;

		// The arrow counts only while a bubble is shown; otherwise the tap goes to pin selection.
		if (moreArrowTappedEvent(mapView, p)&& isRemovePriorPopup ) {
			Intent details = new Intent();
			details.setClass(appContext, DealerDetailsActivity.class);
			details.putExtra("CODE", selectedMapLocation.getDealer().Code);
			GeoPoint thisPoint = ((DealersActivity) appContext).currentPosition();
			if (thisPoint != null) {
				// Converts microdegrees back to degrees; without a current position both extras
				// are 0.
				details.putExtra("LATITUDE", thisPoint.getLatitudeE6() / 1e6);
				details.putExtra("LONGITUDE", thisPoint.getLongitudeE6() / 1e6);
			} else {
				details.putExtra("LATITUDE", 0);
				details.putExtra("LONGITUDE", 0);
			}
			((Activity) appContext).startActivityForResult(details, Code.DETAILS);
		} else {
			// A tap that hits no pin clears the selection, which hides the bubble.
			selectedMapLocation = getHitMapLocation(mapView, p);

			if (isRemovePriorPopup || selectedMapLocation != null) {
				mapView.invalidate();
			}
		}

		// Returns false when nothing is selected after the tap, so the map view can handle the tap
		// further. After the arrow branch the selection stays, so true is returned.
		return selectedMapLocation==null?false:tapHandled;  
	}

	private boolean moreArrowTappedEvent(MapView mapView, GeoPoint tapPoint)
	{
		boolean result = false;
		RectF hitTestRect = new RectF();
		Point screenCoords = new Point();
		// The box starts at the GO icon's top-left corner and is sized by serviceIcondetails
		// rather than goIcon.
		hitTestRect.set(
				arrowPointCoordinates.x,
				arrowPointCoordinates.y,
				arrowPointCoordinates.x
				+ serviceIcondetails.getWidth(),
				arrowPointCoordinates.y
				+ serviceIcondetails.getHeight());
		mapView.getProjection().toPixels(tapPoint, screenCoords);
		if (hitTestRect.contains(screenCoords.x, screenCoords.y))
		{
			result = true;
		}
		return result;
	}

	private MapLocation getHitMapLocation(MapView mapView, GeoPoint tapPoint) 
	{
		MapLocation hitMapLocation = null;
		RectF hitTestRect = new RectF();
		Point screenCoords = new Point();
		for (MapLocation testLocation : mLocations) 
		{
			mapView.getProjection().toPixels(testLocation.getPoint(), screenCoords);
			// Anchored at the pin's bottom centre, like the drawn pins. For example, a 40x60 icon
			// at screen point (100,200) gives the box (80,140)-(120,200). The size comes from
			// dealerIcon, not from the per-dealer bitmap that is drawn.
			hitTestRect.set(-dealerIcon.getWidth()/2, -dealerIcon.getHeight(), dealerIcon.getWidth()/2,	0);
			hitTestRect.offset(screenCoords.x, screenCoords.y);
			// screenCoords is reused for the tap because the box is already placed; the first
			// location in list order that contains the tap wins.
			mapView.getProjection().toPixels(tapPoint, screenCoords);
			if (hitTestRect.contains(screenCoords.x, screenCoords.y)) 
			{
				hitMapLocation = testLocation;    	
				break;
			}
		}
		return hitMapLocation;
	}

	private void drawMapLocations(Canvas canvas, MapView mapView,boolean shadow) 
	{
		Point screenCoords = new Point();
		int pos=0;
		for (MapLocation testLocation : mLocations) 
		{
			mapView.getProjection().toPixels(testLocation.getPoint(),screenCoords);

			Bitmap bmp = testLocation.getDealer().getBitmap(Dealer.BitmapTarget.Map, appContext);
			// Records the top y of each pin, which sits its bitmap height above the anchor point.
			end[pos] =  screenCoords.y-bmp.getHeight();

			if(checkAnimationEnded)
			{
				canvas.drawBitmap(bmp, screenCoords.x-bmp.getWidth()/2, screenCoords.y-bmp.getHeight(), null); 
			}
			pos++;
		}
	}

	private void drawInfoWindow(Canvas canvas, MapView mapView, boolean shadow) 
	{	
		if (selectedMapLocation != null) 
		{			
			Point selDestinationOffset = new Point();  
			mapView.getProjection().toPixels(selectedMapLocation.getPoint(), selDestinationOffset);

			//# Set the info window width & height and text offsets (within the window)

			final int INFO_WINDOW_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200, appContext.getResources().getDisplayMetrics());
			final int INFO_WINDOW_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50, appContext.getResources().getDisplayMetrics());

			// Create the info window "Rect" and position the info window
			final RectF infoWindowRect = new RectF(0,0,INFO_WINDOW_WIDTH,INFO_WINDOW_HEIGHT);
			// The bubble is centred over the pin and lifted by its own height plus goIcon's
			// height. For example, at density 2 the window is 400x100 px, so a pin at (300,500)
			// with a 40 px icon gives a top-left of (100,360).
			int infoWindowOffsetX = selDestinationOffset.x-INFO_WINDOW_WIDTH/2; 
			int infoWindowOffsetY = selDestinationOffset.y-INFO_WINDOW_HEIGHT-goIcon.getHeight();
			infoWindowRect.offset(infoWindowOffsetX,infoWindowOffsetY);

			// Offset the GO Icon location appropriately within the info window
			final int bmpOffX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,160, appContext.getResources().getDisplayMetrics());
			final int bmpOffY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10, appContext.getResources().getDisplayMetrics());

			// Set the Paint's text size and color
			int  TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,14, appContext.getResources().getDisplayMetrics());
			// The text paint is shared, so its size is set again on every draw: 14 dp for the
			// title, then 10 dp for the address.
			Paint paint = getTextPaint();			    	
			paint.setTextSize(TEXT_SIZE);

			// Draw the basic bubble rect (inner color & stroked border)
			canvas.drawRoundRect(infoWindowRect, 5, 5, getInnerPaint());
			canvas.drawRoundRect(infoWindowRect, 5, 5, getBorderPaint());

			// Draw the dealer name and address within the bubble
			final int TEXT_OFFSET_X = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10, appContext.getResources().getDisplayMetrics());
			final int TEXT_OFFSET_Y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15, appContext.getResources().getDisplayMetrics());
			String title = selectedMapLocation.getName();

			// Titles of 22 or more characters are cut to 20 plus "..", so no shown title exceeds
			// 22 characters.
			if (title.length() >= 22)
			{
				title = title.substring(0, 20) + "..";
			}
				
			final int TEXT_MORE_Y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6, appContext.getResources().getDisplayMetrics());
			canvas.drawText(title,infoWindowOffsetX + TEXT_OFFSET_X, infoWindowOffsetY + TEXT_OFFSET_Y+TEXT_MORE_Y, paint);

			TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10, appContext.getResources().getDisplayMetrics());
			paint.setTextSize(TEXT_SIZE);
			String subtitle = selectedMapLocation.getDealer().GetAddress();

			// Unlike the title, an address of exactly 30 characters still gets ".." appended,
			// giving 32.
			if (subtitle.length() >= 30)
				subtitle = subtitle.substring(0, 30) + "..";
			
			canvas.drawText(subtitle, infoWindowOffsetX + TEXT_OFFSET_X,
					infoWindowOffsetY + TEXT_OFFSET_Y + TEXT_MORE_Y * 4, paint);

			// Draw the GO icon
			if( !flag )
			{
				Bitmap bmp = goIcon;
				canvas.drawBitmap(bmp,infoWindowOffsetX + bmpOffX, infoWindowOffsetY + bmpOffY,null);
			}
			// Recorded even when the icon is not drawn, so the arrow hit box follows the current
			// bubble.
			arrowPointCoordinates.x=infoWindowOffsetX + bmpOffX;
			arrowPointCoordinates.y=infoWindowOffsetY + bmpOffY;
		}
	}

	public Paint getInnerPaint()
	{
		if (innerPaint == null) {
			innerPaint = new Paint();
			innerPaint.setARGB(225, 75, 75, 75);
			innerPaint.setAntiAlias(true);
		}
		return innerPaint;
	}

	public Paint getBorderPaint() {
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setARGB(255, 255, 255, 255);
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2);
		}
		return borderPaint;
	}

	public Paint getTextPaint() {
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setAntiAlias(true); 
		}
		return textPaint;
	}

	public Paint getDetailsPaint() {
		if (detailsPaint == null) {
			detailsPaint = new Paint();
			detailsPaint.setARGB(255, 192, 192, 192);
			detailsPaint.setAntiAlias(true); 
		}
		return detailsPaint;
	}
}
