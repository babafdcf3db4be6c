/*
 * Renders a home-screen clock-and-weather widget into one shared off-screen bitmap and pushes it
 * as a RemoteViews image to every placed instance of this provider. Each refresh runs
 * buildLocationViews, then buildLayout, then updateFormats (time and date patterns, and possibly a
 * weather load), then renderBitmap and drawWidget, and finally updateAppWidget. Static fields
 * carry state between calls: the reused bitmap and canvas, the last location query, the battery
 * level and the weather load state. Weather loading either searches by device location or queries
 * a named location, and its results come back through callback objects. drawWidget draws whatever
 * current weather WeatherManager holds, or a status message chosen from the load state.
 */
package app.theme.wonderful.dance.rogueplanet;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import common.DisplayScale;
import common.FontLoader;
import common.ClockIntentFactory;
import common.WeatherManager;
import common.WeatherIconMapper;
import common.WidgetSettings;
import common.DateTextFormatter;
import common.WidgetLifecycle;
import common.LocationSearchCallback;
import common.CurrentConditionCallback;
import common.ForecastCallback;

import java.util.Locale;

/**
 * All fields are static, so every widget instance and every call shares one bitmap, one canvas and
 * one load state; the instance methods only forward lifecycle events.
 */
public class ClockWidgetProvider extends AppWidgetProvider {
    /**
     * Progress of the weather load, used to pick the placeholder text when no weather is
     * available. It starts UNKOWN; loadWeather moves it to LOADDING and, on its error paths, to
     * NOPROVIDER or FAILED; any other change comes through setLoadState.
     */
    public static enum LoadState{
    	UNKOWN,
    	LOADDING,
    	SUCESSED,
    	FAILED,
    	NOPROVIDER
    };
	/**
	 * Set once the clock intent has been requested, so ClockIntentFactory.create runs only once
	 * per process even when it returns null.
	 */
	private static boolean clockIntentReady = false;
    private static PendingIntent clockIntent = null;
    /**
     * Canvas bound to widgetBitmap; both are created lazily in renderBitmap and cleared in
     * releaseBitmaps.
     */
    private static Canvas canvas = null; 
    private static Bitmap widgetBitmap = null; 
	private final static float designWidth = DisplayScale.dpToPx(1080);       
	private final static float designHeight = DisplayScale.dpToPx(524);        
	private final static float designHeightBase = DisplayScale.dpToPx(524);
	/**
	 * scaledWidth is designHeight, raised by a fifth when the screen width exceeds 1080;
	 * scaledHeight is designHeightBase, raised by a fifth only past 1920. Both bases equal
	 * dpToPx(524), so the height-to-width ratio is 1 up to 1080 and above 1920, and 100/120 ≈ 0.83
	 * in between.
	 */
	private final static float scaledWidth=DisplayScale.getScreenWidth()>1080?designHeight*120/100:designHeight;        
	private final static float scaledHeight=DisplayScale.getScreenWidth()>1920?designHeightBase*120/100:designHeightBase;    

	

	private static final float heightToWidthRatio = scaledHeight/scaledWidth;       
	private final static float widthToDesignRatio = scaledWidth/designWidth;       
	/**
	 * The screen width is scaled by scaledWidth/designWidth and capped at scaledWidth. Example:
	 * with scaledWidth 600 and designWidth 1200, a screen width of 1000 gives min(500, 600) = 500,
	 * and a 0.83 ratio makes the height 416.
	 */
	private static final int widgetWidth =  Math.min((int)(DisplayScale.getScreenWidth()*widthToDesignRatio), (int)scaledWidth);
	private static final int widgetHeight =  (int)(widgetWidth*heightToWidthRatio);
    /**
     * Transparent margin added on every side of the bitmap; all drawing positions are offset by
     * it.
     */
    private static final int padding =  DisplayScale.dpToPx(10);
    /**
     * Query used for the previous layout; it starts empty so an empty setting on the first run
     * doesn't count as a change.
     */
    private static String lastLocation = "";
    private static boolean is12Hour =false;
    private static String[] weekDayNames = {"Sun", "Mon", "Tue","Wed","Thu","Fri","Sat"};
    /**
     * Units for layout positions in drawWidget: a design coordinate such as 228 becomes
     * bgWidth*228/widthUnit, a share of the drawn background.
     */
    private static final int widthUnit = DisplayScale.pxToDp(designHeight);
	private static final int heightUnit = DisplayScale.pxToDp(designHeightBase);
	
	private static String celsiusUnit="C";
	private static String fahrenheitUnit="F";
    /**
     * Last reported battery percentage; 0 or below hides the battery text.
     */
    public  static int batteryLevel;
    private static LoadState loadState = LoadState.UNKOWN;
    /**
     * The public wrappers here expose the private build, push and fetch steps to other classes.
     */
    public static RemoteViews buildViews(Context context){
    	return buildLocationViews(context);
    }
    /**
     * Only records the state; nothing is redrawn until the next build and push.
     */
    public static LoadState setLoadState(LoadState state){
    	loadState = state;
    	return state;
    }
    public static void pushViews(final Context context, RemoteViews views){
    	updateAppWidget(context,views);
    }
    public static void fetchWeatherForLocation(final Context context,String location){
    	fetchWeather( context, location);
    }
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
			// No drawing happens here; the update request goes to WidgetUpdateService.
			WidgetUpdateService.requestUpdate(context);
	}
	/**
	 * Size changes are ignored; the bitmap keeps the size fixed by the static fields.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
	}
	@Override
	public void onEnabled(Context context) {		
		// Runs when the first instance is placed: starts the update service and the lifecycle
		// handling.
		WidgetUpdateService.start(context);
		WidgetLifecycle.enable(context);
	}
	@Override
	public void onDisabled(Context context) {
		// Runs when the last instance is removed; frees the shared bitmap so the next render
		// starts with a new one.
		releaseBitmaps();
		WidgetLifecycle.disable(context);
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}
	
	
	/**
	 * Unlike updateBattery, the caller decides whether weather reloads; the location-change check
	 * is skipped, so lastLocation is not updated.
	 */
	public static void updateWithBattery(Context ctx,final boolean reloadWeather , int level) {

        batteryLevel = level;
		RemoteViews views = buildLayout(ctx, reloadWeather);
		updateAppWidget(ctx, views);
	}

    public static void updateBattery(Context ctx,int level) {

        batteryLevel = level;
		// Weather reloads here only if the location setting changed since the last build.
		RemoteViews views = buildLocationViews(ctx);
		updateAppWidget(ctx, views);
	}
	
    public static void refreshWidget(Context context){
		RemoteViews views = buildLocationViews(context);
		updateAppWidget(context, views);
    }
    
    /**
     * Recycles the bitmap unless it is already recycled, and drops the canvas; renderBitmap
     * creates both again on the next draw.
     */
    private static void releaseBitmaps() {
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if(canvas!=null){
        	canvas=null;
        }
    }
    private static RemoteViews buildLayout(final Context context, boolean reloadWeather) {
    	
    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        // Must run before renderBitmap: it sets the time and date patterns the drawing reads, and
        // may start a weather load that changes loadState.
        updateFormats(context,reloadWeather);
        
		views.setImageViewBitmap(R.id.widget, renderBitmap(context));
		
        if(clockIntentReady==false){
        	clockIntent = ClockIntentFactory.create(context);
        	clockIntentReady=true;
        }
        
        // When the factory gave no intent, the clock area has no click action.
        if (clockIntent != null) {
        	views.setOnClickPendingIntent(R.id.widget_clock, clockIntent);
        }

        views.setOnClickPendingIntent(R.id.widget_weather, buildWeatherClickIntent(context));
    
        return views;

    }
    /**
     * A reload is forced when the current query differs from lastLocation and at least one of them
     * is nonempty. Example: lastLocation empty and query q gives a reload and stores q; both empty
     * gives no reload.
     */
    private static RemoteViews buildLocationViews(final Context context) {
    	RemoteViews views;
    	String curLoc=WeatherLocationPreference.toLocationQuery(WidgetSettings.getLocationSetting(context.getContentResolver()));
    	if((!TextUtils.isEmpty(curLoc)||!TextUtils.isEmpty(lastLocation))&&!lastLocation.equals(curLoc)){
    		lastLocation = curLoc;
    		views = buildLayout(context, true);
    	}else{
    		views = buildLayout(context, false);
    	}

    	return views;
    }
    
	/**
	 * Hour patterns follow the system 24-hour setting. Date and weekday patterns follow the
	 * country of the default locale: for CN the weekday is the full English name, elsewhere an
	 * abbreviated name in the default locale.
	 */
	private static void updateFormats(final Context context, boolean reloadWeather) {
        if (DateFormat.is24HourFormat(context)) {
        	DateTextFormatter.getInstance().setTimeFormat("HH", "mm");
        	is12Hour = false;
        } else {
        	DateTextFormatter.getInstance().setTimeFormat("hh", "mm");
        	is12Hour = true;
        }
        String country = Locale.getDefault().getCountry();
        if(country.equals("CN")){

        	DateTextFormatter.getInstance().setDateFormat("MM月", "dd日", "yyyy");

        	DateTextFormatter.getInstance().setWeekFormat("EEEE",  Locale.ENGLISH);
        	
        }else{

        	DateTextFormatter.getInstance().setDateFormat("MMM", "dd", "yyyy");

        	DateTextFormatter.getInstance().setWeekFormat("EEE",  Locale.getDefault());
        }
       
        
        DateTextFormatter.getInstance().setContext(context);
    	
    	// && binds tighter than ||, so this reloads whenever reloadWeather is true, or when there is
    	// no weather yet and nothing has been tried. After FAILED or NOPROVIDER, only a location
    	// change starts a new load.
    	if ( WeatherManager.getInstance(context).getCurrentWeather()==null&&loadState==LoadState.UNKOWN||reloadWeather) {
            loadWeather( context);
    	}

    }

	
    /**
     * The bitmap is the widget size plus padding on both sides and is reused across renders.
     * Erasing to transparent before each draw keeps the previous frame from showing through.
     */
    private static Bitmap renderBitmap(Context context) {   
        if (widgetBitmap == null) {   
            widgetBitmap = Bitmap.createBitmap(widgetWidth+padding*2, widgetHeight+padding*2, Bitmap.Config.ARGB_8888);
        } 
        if(canvas==null){
        	canvas = new Canvas(widgetBitmap);
        }
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawWidget(context);

        return widgetBitmap;
    }

    /**
     * Draws in order: the background, a centered overlay image, time, weekday, date, battery, and
     * then either the weather icon and temperature or a status message. For the CN country, the
     * time, weekday, date, battery and temperature blocks each replace p with a fresh Paint, so
     * those texts use the default typeface.
     */
    private static void drawWidget(final Context context) {
    	String country= Locale.getDefault().getCountry();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap background;
        Bitmap mainFont;
        float scaleWidth =   1.00f;
        float scaleHeight = 1.00f;
    	background =BitmapFactory.decodeResource(context.getResources(),
                R.drawable.widget_bg_1);  
    	mainFont =BitmapFactory.decodeResource(context.getResources(),
    			R.drawable.widget1_font);  
        Matrix matrix = new Matrix();
        // With both factors at 1 the matrix keeps the background's size.
        matrix.postScale(scaleWidth, scaleHeight); //长和宽放大缩小的比例
    	Bitmap resizedBackground = Bitmap.createBitmap(background, 0, 0,
    			background.getWidth(), background.getHeight(), matrix, true);
    	
    	int bgWidth = resizedBackground.getWidth();
    	int bgHeight = resizedBackground.getHeight();

        // Centers the background in the padded area; a background larger than the widget gets a
        // smaller offset. Example: widgetWidth 500, bgWidth 520 and padding 10 give bgLeft = 10 +
        // (-20)/2 = 0.
        int bgLeft = padding + (widgetWidth-bgWidth)/2;
        int bgTop =  padding + (widgetHeight-bgHeight)/2;

        int clockCenterX = widgetWidth/2+padding;      
        int clockCenterY = widgetHeight/2+padding;    
        
        canvas.drawBitmap(resizedBackground, bgLeft, bgTop,  p);
        canvas.drawBitmap(mainFont, bgLeft+(bgWidth-mainFont.getWidth())/2, bgTop+(bgHeight-mainFont.getHeight())/2,  p);

 		// Called before the getters below read hour, minute and date.
 		DateTextFormatter.getInstance().updateTime();
 		
        String hourStr=DateTextFormatter.getInstance().getHour();
        String minsStr=DateTextFormatter.getInstance().getMinute();
        
        DateTextFormatter.getInstance().getAmPm();
        String monthStr =  DateTextFormatter.getInstance().getMonth();
        String dayStr=DateTextFormatter.getInstance().getDay();
        String weekStr = DateTextFormatter.getInstance().getWeekDay();

        Rect textBounds = new Rect();
		//draw hour and minutes
        if(!TextUtils.isEmpty(hourStr)&&!TextUtils.isEmpty(minsStr)){
            String timeText = hourStr+":"+minsStr;

	        float fontSize = context.getResources().getDimension(R.dimen.hour_font_size);
	        p.setTypeface(FontLoader.load(context, context.getResources().getString(R.string.hour_font_type)));
 	 		if(country.equals("CN")){
	        	p = new Paint(Paint.ANTI_ALIAS_FLAG);
	        }
	        p.setTextAlign(Paint.Align.CENTER);
	        p.setTextSize(fontSize);
	        p.setColor(context.getResources().getColor(R.color.hour_font_color));  
	        p.getTextBounds(timeText, 0, timeText.length(), textBounds);
	        
	        // The time runs along a clockwise circle of radius 40 dp. Its center lies at 55% of
	        // the background width and at 40% of its height plus the text height. The 35 dp offset
	        // sets where along the circle the text starts.
	        int textBottom = bgTop+(int)(bgHeight*40/100.0F) + textBounds.height();
	        int textLeft = bgLeft+(int)(bgWidth*55/100.0F);
			Path timeCircle  = new Path();
			timeCircle.addCircle(textLeft,textBottom , DisplayScale.dpToPx(40), Path.Direction.CW);

			canvas.drawTextOnPath(timeText,timeCircle  , DisplayScale.dpToPx(35), 0, p);
        }
        //draw week
        if(!TextUtils.isEmpty(weekStr)){

	    	// the week text names a string resource; use its localized value when present
	    	try {
	    	    // If weekStr names no string resource, NoSuchFieldException is caught and the raw
	    	    // weekday text is drawn.
	    	    java.lang.reflect.Field field = R.string.class.getField(weekStr);
	    	    weekStr = context.getResources().getString(field.getInt(null));
	    	} catch (IllegalAccessException e) {
	    	    e.printStackTrace();
	    	} catch (IllegalArgumentException e) {    	    
	    	   e.printStackTrace();
	    	} catch (NoSuchFieldException e) {    	    
	    	    e.printStackTrace();
	    	}

	        float fontSize = context.getResources().getDimension(R.dimen.week_font_size);
	        p.setTypeface(FontLoader.load(context, context.getResources().getString(R.string.week_font_type)));
 	 		if(country.equals("CN")){
	        	p = new Paint(Paint.ANTI_ALIAS_FLAG);
	        }
	        p.setTextAlign(Paint.Align.LEFT);
	        p.setTextSize(fontSize);
	        p.setColor(context.getResources().getColor(R.color.week_font_color));  
	        p.getTextBounds(weekStr, 0, weekStr.length(), textBounds);
	        // bgWidth*228 is computed before the integer division, e.g. bgWidth 800 and widthUnit
	        // 500 give 182400/500 = 364 (364.8 truncated). The weekday is then drawn tilted 10
	        // degrees about (x, y).
	        int x = bgLeft + (bgWidth*228/widthUnit)+ DisplayScale.dpToPx(5);
	        int y = bgTop + (bgHeight*354/heightUnit) +textBounds.height()+ DisplayScale.dpToPx(5);
	        drawRotatedText(canvas, weekStr, x, y, p, 10);
        }
      //draw date
        if(!TextUtils.isEmpty(dayStr)&&!TextUtils.isEmpty(monthStr)){
            String dateText;
	        // CN joins month and day with no space; elsewhere the day comes first, then a space,
	        // then the month.
	        if(country.equals("CN")){
	        	dateText = monthStr+dayStr;
	        	p = new Paint(Paint.ANTI_ALIAS_FLAG);
	        }else{
	        	dateText = dayStr+" "+monthStr;
	        	p.setTypeface(FontLoader.load(context, context.getResources().getString(R.string.date_font_type)));
	        }
	        float fontSize = context.getResources().getDimension(R.dimen.date_font_size);
 	        p.setTextAlign(Paint.Align.CENTER);
 	        p.setTextSize(fontSize);
 	        p.setColor(context.getResources().getColor(R.color.date_font_color));  
 	        p.getTextBounds(dateText, 0, dateText.length(), textBounds);
 	        int textBottom = bgTop+(int)(bgHeight*40/100.0F)+ textBounds.height();
	        int textLeft = bgLeft+(int)(bgWidth*55/100.0F);
	        Path dateCircle  = new Path();
	        
	        // The date follows a counter-clockwise circle of radius 60 dp around the same center
	        // as the time, starting 160 dp along the path, so it runs the other way round.
	        dateCircle.addCircle(textLeft,textBottom , DisplayScale.dpToPx(60), Path.Direction.CCW);
			canvas.drawTextOnPath(dateText, dateCircle  , DisplayScale.dpToPx(160), 0, p);
        }
        
        //draw battery
        if(batteryLevel>0){
        	String batteryString = batteryLevel+"%";

            p.setTypeface(FontLoader.load(context, context.getResources().getString(R.string.battery_font_type)));
	 		if(country.equals("CN")){
	        	p = new Paint(Paint.ANTI_ALIAS_FLAG);
	        }

            p.setTextAlign(Paint.Align.CENTER);
            float fontSize = context.getResources().getDimension(R.dimen.battery_font_size);
            p.setTextSize(fontSize);
            p.setColor(context.getResources().getColor(R.color.battery_font_color));  
            p.getTextBounds(batteryString, 0, batteryString.length(), textBounds);
            int x = bgLeft + (bgWidth*86/widthUnit)+DisplayScale.dpToPx(0);
            int y = bgTop + (bgHeight*228/heightUnit)+textBounds.height()+DisplayScale.dpToPx(2);
            canvas.drawText(batteryString, x, y, p);
     		   
        }

        CurrentWeather weatherInfo = WeatherManager.getInstance(context).getCurrentWeather();
        
        if (weatherInfo != null) {
            //draw weather icon
        	int resourceId = WeatherIconMapper.getIconResource(weatherInfo.weather.currentCondition.getCondition(),weatherInfo.weather.currentCondition.getWeatherId());
	        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),
	                resourceId);  
		    
	        int w = iconBitmap.getWidth();
	        int h = iconBitmap.getHeight();
	        Matrix iconMatrix = new Matrix ();
	        iconMatrix.postScale(0.7f, 0.7f);
	        
	        Bitmap scaledIcon =Bitmap.createBitmap(iconBitmap,0,0,w,h,iconMatrix,true);
	        int x = bgLeft+(int)(bgWidth*40/100.0F)-DisplayScale.dpToPx(1);
	        int y = bgTop+(int)(bgHeight*27/100.0F);
	        canvas.drawBitmap(scaledIcon, x, y, p);
	        
	        
	        String tempUnit=WidgetSettings.getTempUnit(context.getContentResolver());
	        WidgetSettings.getLocationSetting(context.getContentResolver());
		    // The formatter is told the unit is Celsius only when the stored unit equals "C"; a
		    // degree sign and the unit letter are then appended, so an "F" setting ends the text
		    // with "°F".
		    String tempText = WidgetSettings.formatTemperature((int) weatherInfo.weather.temperature.getTemp(), tempUnit.equals(celsiusUnit));
		    
		    tempText+="°"+tempUnit;
		    
		    if(!TextUtils.isEmpty(tempText)){

 		 		p.setTypeface(FontLoader.load(context, context.getResources().getString(R.string.temp_font_type)));
	 		 	if(country.equals("CN")){
		        	p = new Paint(Paint.ANTI_ALIAS_FLAG);
		        }
		        p.setTextAlign(Paint.Align.LEFT);
		        p.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size));
		        p.setColor(context.getResources().getColor(R.color.temp_font_color));  
		        p.getTextBounds(tempText, 0, tempText.length(), textBounds);  
	                    
		        int originY = bgTop+(bgHeight*90/heightUnit);
		        //draw text
		        float angle = 40;
		        // The temperature sits at design coordinate (375, 90), nudged 5 dp left, and is
		        // tilted 40 degrees.
		        x = bgLeft+(bgWidth*375/widthUnit) -DisplayScale.dpToPx(5);
		        y = originY + textBounds.height()+DisplayScale.dpToPx(2);
		        drawRotatedText(canvas,tempText,x,y,p, angle);
		    }

        }else{
        	String tempText="";
            p.setTypeface(FontLoader.load(context, context.getResources().getString(R.string.loading_font_type)));
        	p.setTextAlign(Paint.Align.LEFT);
        	p.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size));
            p.setColor(context.getResources().getColor(R.color.loading_font_color));  
	        // FAILED and UNKOWN show the no-data text, LOADDING the loading text and NOPROVIDER
	        // the no-location text; SUCESSED leaves the text empty, so nothing visible is drawn.
	        if(loadState==LoadState.FAILED||loadState==LoadState.UNKOWN){
	        	tempText = context.getResources().getString(R.string.weather_no_data_1);
	        }else if(loadState==LoadState.LOADDING){
	        	tempText = context.getResources().getString(R.string.text_loading);
	        }else if(loadState==LoadState.NOPROVIDER){
	        	tempText = context.getResources().getString(R.string.weather_no_location);
	        }
  
		    p.getTextBounds(tempText, 0, tempText.length(), textBounds);       
		    int originY = bgTop+(bgHeight*90/heightUnit);
		    //draw text
		    float angle = 40;
		    // Same spot as the temperature, but 5 dp right instead of left.
		    int x = bgLeft+(bgWidth*375/widthUnit) +DisplayScale.dpToPx(5);
		    int y = originY + textBounds.height()+DisplayScale.dpToPx(2);
		    drawRotatedText(canvas,tempText,x,y,p, angle);
         }
        
    }   
       
    

    public static void loadWeather(Context context) {
        // Guards re-entry: buildLocationViews below can reach updateFormats, which calls
        // loadWeather again when the location changed, and that nested call returns at once.
        if(loadState!=LoadState.LOADDING){
        	loadState = LoadState.LOADDING;
        	// Called for its side effects: it stores the current query in lastLocation and redraws
        	// the shared bitmap in the loading state; the returned views are not pushed here.
        	buildLocationViews(context);
        	PreferenceManager.getDefaultSharedPreferences(context);
            String loc=WeatherLocationPreference.toLocationQuery(WidgetSettings.getLocationSetting(context.getContentResolver()));
           
            // With no location query, a device-location search runs if a location provider is set;
            // otherwise the state becomes NOPROVIDER and the widget is redrawn.
            if(TextUtils.isEmpty(loc)){
            	String locationProvider=WidgetSettings.getLocationProvider(context);
            	if(locationProvider==null){
            		loadState = LoadState.NOPROVIDER;
                	buildLocationViews(context);
                	refreshWidget(context);
            	}else{
                	WeatherClient client = WeatherManager.getInstance(context).getClient();
                	if(client !=null){
                		try {
                			// A missing location provider or a SecurityException during the search
                			// ends in FAILED with an immediate redraw, as does a missing client.
                			client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new LocationSearchCallback(context));
                		} catch (LocationProviderNotFoundException e) {  
                			loadState = LoadState.FAILED;
	                    	updateAppWidget(context,buildLocationViews(context));
	                    } catch(SecurityException e) {
	                    	loadState = LoadState.FAILED;
	                    	updateAppWidget(context,buildLocationViews(context));
	                    }
                	}else{
                		
                		loadState = LoadState.FAILED;
                    	updateAppWidget(context,buildLocationViews(context));
                	}

            	}

            }else{
            	// A named location skips the search and goes straight to the weather requests;
            	// loadState stays LOADDING until setLoadState or other code changes it.
            	fetchWeather( context,   loc);
            }
        }
    }
    private static void fetchWeather(Context context, String loc) {
    	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
        config.ApiKey="YOUR_API_KEY";
        sPrefs.getString(context.getString(R.string.pref_key_temp_unit), fahrenheitUnit);
	    config.maxResult=3;
	    config.numDays = 3;
	    config.unitSystem=WeatherConfig.UNIT_SYSTEM.I;
	    client.updateWeatherConfig(config);
	    WeatherRequest weatherRequest = new WeatherRequest(loc);
	    client.getCurrentCondition(weatherRequest, new CurrentConditionCallback(context));
	    client.getForecastWeather(weatherRequest, new ForecastCallback(context));
	}

    /**
     * Sends the views to the provider's ComponentName rather than to single widget ids, so every
     * placed instance is updated at once.
     */
    private static void updateAppWidget(Context context, RemoteViews views) {
    	ComponentName thisWidget = new ComponentName(context, ClockWidgetProvider.class);
    	 AppWidgetManager manager = AppWidgetManager.getInstance(context);
    	 manager.updateAppWidget(thisWidget, views);
    }
    /**
     * Opens WeatherActivity, with request code 0 and no flags.
     */
    private static PendingIntent buildWeatherClickIntent(Context context) {

        Intent weatherIntent = new Intent(context, WeatherActivity.class); 
        return PendingIntent.getActivity(context, 0, 
          weatherIntent, 0); 
    }
    /**
     * Rotates the canvas about the text anchor, draws, then rotates back by the same angle, so
     * later drawing on the shared canvas stays upright; a zero angle skips both rotations.
     */
    static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint, float angle){  

        if(angle != 0){
            canvas.rotate(angle, x , y); 
        }
        canvas.drawText(text, x, y, paint);
        if(angle != 0){
            canvas.rotate(-angle, x, y);
        }
    } 
}
