/*
 * Converts latitude/longitude pairs into pixel positions on a map image, keeping its settings in
 * one shared instance. Each setter writes both the field and an ACache entry under the field's
 * name, and each getter falls back to that entry, so a fresh instance whose fields are still 0 can
 * read back values stored earlier. initData stores the path, window size, direction, data version
 * and test flag. initMapMain then scans reference points to store the coordinate bounds and the
 * scale factors VX and VY. getX and getY read those values back to place a point, so both init
 * calls must come before them.
 */
package com.dralaro.daolantianxia.maps;

import android.content.Context;

import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.Mlog;

import java.util.HashMap;
import java.util.List;

public class MapMain {
	private Context context;
	
	/**
	 * Shared instance, created lazily by getMapMain; it holds the context it was created with.
	 */
	private static MapMain mapMain;
	/**
	 * Name of the ACache store used by every getter and setter; it is not final, so reassigning it
	 * moves all of them to another store.
	 */
	public static String MAPCACHE="mapCache";
	/**
	 * Direction codes tested by initMapMain, getX and getY: 1 pairs longitude with x and latitude
	 * with y, while 2 pairs latitude with x and longitude with y.
	 */
	public static final int OLD=1;
	public static final int NEW=2;
	
	private String mapPath;
	private int height_window;
	private int width_window;
	
	/**
	 * These have the same values as OLD and NEW, so a direction of NORTH takes the OLD branch and
	 * WEST takes the NEW branch.
	 */
	public static final int NORTH=1;
	public static final int WEST=2;
	
	private int direction;//NORTH or WEST
	
	private int dataVer;
	
	
	/**
	 * Map units per degree, written by initMapMain. In the OLD branch the divisor minLat-maxLat is
	 * never positive, so VY is zero, negative or not finite, and a lower latitude gives a larger
	 * y.
	 */
	private double VX;//(maxX-minX)/(maxLng-minLng) for NORTH
	private double VY;//(maxY-minY)/(minLat-maxLat) for NORTH
	private double maxLng,minLng,maxLat,minLat,maxX,minX,maxY,minY;
	
	private int width_map,height_map;
	
	private float rate;
	private boolean isTest;
	private MapMain()
	{
		super();
		isTest=false;
	}
	private MapMain(Context context)
	{
		super();
		isTest=false;
		this.context=context;
	}
	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore the
	 * context they pass.
	 */
	public static MapMain getMapMain(Context context)
	{
		if(mapMain==null)
		{
			mapMain=new MapMain(context);			
		}
		return mapMain;
	}
	/**
	 * A field still at 0 counts as unset, and the value is then read from the cache instead. A
	 * real 0 therefore always goes to the cache. Every getter below works this way, using null for
	 * mapPath and false for isTest. With nothing cached under the key, the field's own value is
	 * returned.
	 */
	public int getDataVer() {
		if(context!=null && dataVer==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (int)valueOr(mCache.getAsObject("dataVer"), dataVer);
		}
		return dataVer;
	}
	public void setDataVer(int dataVer) {
		this.dataVer = dataVer;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("dataVer", dataVer);
		}
	}
	public int getDirection() {
		if(context!=null && direction==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (int)valueOr(mCache.getAsObject("direction"), direction);
		}
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("direction", direction);
		}
		
	}
	public double getMaxLng() {
		if(context!=null && maxLng==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("maxLng"), maxLng);
		}
		return maxLng;
	}
	public void setMaxLng(double maxLng) {
		this.maxLng = maxLng;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("maxLng", maxLng);
		}
	}
	public double getMinLng() {
		if(context!=null && minLng==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("minLng"), minLng);
		}
		return minLng;
		
	}
	public void setMinLng(double minLng) {
		this.minLng = minLng;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("minLng", minLng);
		}
	}
	public double getMaxLat() {
		if(context!=null && maxLat==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("maxLat"), maxLat);
		}
		return maxLat;
	}
	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("maxLat", maxLat);
		}
	}
	public double getMinLat() {
		if(context!=null && minLat==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("minLat"), minLat);
		}
		return minLat;
	}
	public void setMinLat(double minLat) {
		this.minLat = minLat;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("minLat", minLat);
		}
	}
	public double getMaxX() {
		if(context!=null && maxX==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("maxX"), maxX);
		}
		return maxX;
	}
	public void setMaxX(double maxX) {
		this.maxX = maxX;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("maxX", maxX);
		}
	}
	public double getMinX() {
		if(context!=null && minX==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("minX"), minX);
		}
		return minX;
	}
	public void setMinX(double minX) {
		this.minX = minX;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("minX", minX);
		}
	}
	public double getMaxY() {
		if(context!=null && maxY==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("maxY"), maxY);
		}
		return maxY;
	}
	public void setMaxY(double maxY) {
		this.maxY = maxY;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("maxY", maxY);
		}
	}
	public double getMinY() {
		if(context!=null && minY==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("minY"), minY);
		}
		return minY;
	}
	public void setMinY(double minY) {
		this.minY = minY;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("minY", minY);
		}
	}
	public double getVX() {
		if(context!=null && VX==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("VX"), VX);
		}
		return VX;
	}
	public void setVX(double vX) {
		VX = vX;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("VX", VX);
		}
	}
	public double getVY() {
		if(context!=null && VY==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (double)valueOr(mCache.getAsObject("VY"), VY);
		}
		return VY;
	}
	public void setVY(double vY) {
		VY = vY;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("VY", VY);
		}
	}
	public int getWidth_window()
	{
		if(context!=null && width_window==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (int)valueOr(mCache.getAsObject("width_window"), width_window);
		}
		return width_window;
	}
	public void setWidth_window(int w)
	{
		this.width_window=w;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("width_window", w);
		}
	}
	public int getHeight_window()
	{
		if(context!=null && height_window==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (int)valueOr(mCache.getAsObject("height_window"), height_window);
		}
		return height_window;
	}
	public void setHeight_window(int h)
	{
		this.height_window=h;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("height_window", h);
		}
	}
	public int getWidth_map()
	{
		if(context!=null && width_map==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (int)valueOr(mCache.getAsObject("width_map"), width_map);
		}
		return width_map;
	}
	public void setWidth_map(int w)
	{
		this.width_map=w;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("width_map", w);
		}
	}
	public int getHeight_map()
	{
		if(context!=null && height_map==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (int)valueOr(mCache.getAsObject("height_map"), height_map);
		}
		return height_map;
	}
	public void setHeight_map(int h)
	{
		this.height_map=h;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("height_map", h);
		}
	}
	
	public String getMapPath() {
		if(context!=null && mapPath==null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			// Returns the cached string directly rather than through valueOr; on this path the
			// field is null anyway.
			return mCache.getAsString("mapPath");
		}
		return mapPath;
	}
	public void setMapPath(String mapPath) {
		this.mapPath = mapPath;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("mapPath", mapPath);
		}
	}
	public float getRate() {
		if(context!=null && rate==0)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (float)valueOr(mCache.getAsObject("rate"), rate);
		}
		return rate;
	}
	public void setRate(float rate) {
		this.rate = rate;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("rate", rate);
		}
	}
	
	public boolean isTest() {
		if(context!=null && !isTest)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			return (boolean)valueOr(mCache.getAsObject("isTest"), isTest);
		}
		return isTest;
	}
	public void setTest(boolean isTest) {
		this.isTest = isTest;
		if(context!=null)
		{
			ACache mCache=ACache.get(context, MAPCACHE);
			mCache.put("isTest", isTest);
		}
	}
	/** The cached value, or the field's own value when nothing is cached. */
	private static Object valueOr(Object cached, Object field) {
		return cached == null ? field : cached;
	}
	/**
	 * 
	 * @param mapPath
	 * @param height_window
	 * @param width_window
	 * @param direction
	 * @param dataVer 数据版本号
	 */
	public void initData(String mapPath,int height_window,
			int width_window,int direction,int dataVer,boolean isTest){
		// Each setter persists its value at once. Direction must be stored here before initMapMain
		// runs, because its VX and VY branch reads it.
		setMapPath(mapPath);
		setHeight_window(height_window);
		setWidth_window(width_window);
		setDirection(direction);
		setDataVer(dataVer);
		setTest(isTest);
	}
	
	/**
	 * Expects each map to hold string values under latitude, longitude, x and y. It takes the
	 * minimum and maximum of each across all entries, stores all eight, then derives VX and VY
	 * from the spans.
	 */
	public void initMapMain(List<HashMap<String, String>> locations){
		/*****初始化经纬及坐标*****/
		double minlat;
		double minlng;
		double maxlat;
		double maxlng;
		double maxx;
		double maxy;
		double minx;
		double miny;
		double x;
		double y;
		double lng;
		double lat;
		HashMap<String,String>hashMap;
		// The first entry seeds both ends of each range, so an empty list throws
		// IndexOutOfBoundsException, and a missing key makes parseDouble throw
		// NullPointerException.
		minlat=maxlat=Double.parseDouble(locations.get(0).get("latitude"));
    	minx=maxx=Double.parseDouble(locations.get(0).get("x"));
    	minlng=maxlng=Double.parseDouble(locations.get(0).get("longitude"));
    	miny=maxy=Double.parseDouble(locations.get(0).get("y"));
    	for(int i=1;i<locations.size();i++){
    		hashMap=locations.get(i);
    		lat=Double.parseDouble(hashMap.get("latitude"));
    		
    		lng=Double.parseDouble(hashMap.get("longitude"));
    		
    		x=Double.parseDouble(hashMap.get("x"));
    		
    		y=Double.parseDouble(hashMap.get("y"));
    		// else-if is enough here: min never exceeds max, so a value above max cannot also be
    		// below min.
    		if(lat>maxlat){
    			maxlat=lat;
    			
    		}else if(lat<minlat){
    			minlat=lat;
    			
    		}
    		if(lng>maxlng){
    			maxlng=lng;    			
    		}else if(lng<minlng){
    			minlng=lng;
    		}
    		if(x>maxx){
    			maxx=x;
    		}else if(x<minx){
    			minx=x;
    		}
    		
    		if(y>maxy){
    			maxy=y;
    		}else if(y<miny){
    			miny=y;
    		}
    	}
    	// The bounds are stored through the setters so that later getX and getY calls can still
    	// read them from the cache when the fields are 0.
    	setMaxLng(maxlng);
    	setMinLng(minlng);
    	setMaxLat(maxlat);
    	setMinLat(minlat);
    	setMaxX(maxx);
    	setMaxY(maxy);
    	setMinX(minx);
    	setMinY(miny);
    	// Example: points (lat 30, lng 120, x 0, y 0) and (lat 29, lng 121, x 1000, y 800) give
    	// VX=1000/1=1000 and VY=800/(29-30)=-800. If every point shares one longitude or latitude,
    	// the divisor is 0 and the double division yields infinity or NaN instead of throwing. A
    	// direction other than 1 or 2 leaves VX and VY unchanged.
    	if(getDirection()==OLD)
    	{
    		setVX((maxx-minx)/(maxlng-minlng));    	
        	setVY((maxy-miny)/(minlat-maxlat));
    	}    	
    	else if(getDirection()==NEW)
    	{    		
    		// Here latitude spans x and longitude spans y, so both divisors are positive whenever
    		// the range is not zero.
    		setVX((maxx-minx)/(maxlat-minlat));
        	setVY((maxy-miny)/(maxlng-minlng));
    	}
		
	}

	/**
	 * 通过经纬度得到x坐标
	 * 
	 * @param lat
	 * @param lng
	 * @param dituwight
	 */
	public int getX(String lat,String lng,int dituwight) {
		
		// The coordinate that is not needed is ignored, and a direction that is neither 1 nor 2
		// gives 0.
		if(getDirection()==OLD)
		{
			return getX_1(lng, dituwight);
		}
		else if(getDirection()==NEW)
		{
			return getX_2(lat, dituwight);
		}
		return 0;		
	}
	/**
	 * 通过经纬度得到y坐标
	 * 
	 * @param lat
	 * @param lng
	 * @param dituheight
	 */
	public int getY(String lat,String lng,int dituheight)
	{		
		// Mirrors getX: direction 1 uses latitude, 2 uses longitude, and any other value gives 0.
		if(getDirection()==OLD)
		{
			return getY_1(lat, dituheight);
		}
		else if(getDirection()==NEW)
		{
			return getY_2(lng, dituheight);
		}
		return 0;
	}
	/**
	 * Maps longitude to map x, then rescales so that maxX lands at dituwight. With the bounds
	 * above, lng 120.5 gives 0.5*1000+0=500, and a dituwight of 2000 gives 500*2000/1000=1000. The
	 * int cast truncates toward zero.
	 */
	private int getX_1(String lng,int dituwight)
	{
		double dbLng = Double.parseDouble(lng);
		double x = (dbLng - getMinLng()) * getVX() + getMinX();
		x=x*dituwight/getMaxX();
		return (int) x;
	}
	/**
	 * Measures from maxLat to match the negative VY: lat 29.5 gives (29.5-30)*-800+0=400, and a
	 * dituheight of 1600 gives 400*1600/800=800.
	 */
	private int getY_1(String lat,int dituheight)
	{
		Mlog.d("");
		double dbLat = Double.parseDouble(lat);		
		double y = (dbLat - getMaxLat()) * getVY()+getMinY();		
		y=y*dituheight/getMaxY();
		return (int) y;
	}
	/**
	 * Direction 2 form of getX_1: it measures latitude from minLat and rescales against maxX in
	 * the same way.
	 */
	private int getX_2(String lat, int dituwight) {
		double dbLat=Double.parseDouble(lat);
		double x=(dbLat-getMinLat())*getVX()+getMinX();
		x=x*dituwight/getMaxX();
		
		return (int) x;
	}
	/**
	 * Direction 2 form of getY_1: it measures longitude from minLng, using a VY that is positive.
	 */
	private int getY_2(String lng, int dituheight) {		
		double dbLng=Double.parseDouble(lng);		
		double y=(dbLng-getMinLng())*getVY()+getMinY();
		y=y*dituheight/getMaxY();
		
		return (int) y;
	}
}
