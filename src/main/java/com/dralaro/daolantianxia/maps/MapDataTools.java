/*
 * Keeps a scenic area's map data in a single shared instance: spot lists, an outline of points and
 * a flag. Each setter also writes its value to the ACache store named by MAPCACHE when a context
 * is present. The list getters fill themselves from that cache when memory is empty. RoutePolyg
 * picks a zoom level and map size that fit a set of points on screen. PolygId and isOnMap place a
 * point inside a spot polygon or inside the map's bounding box.
 */
package com.dralaro.daolantianxia.maps;

import android.content.Context;

import com.dralaro.cai_lib.cache.ACache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapDataTools {
    
    private List<JingDianInfo> jinDians;
    public  static String MAPCACHE = "dataCache";
    private Context context;
    /**
     * 景点和信息点,必须为polyg类型,根据位置map,确定位置后,根据polyg判断位于某个景点
     * */
    private List<JingDianInfo> others;

    /**
     * The Context from the first getMapDataTools call is kept; later calls return the same object
     * and ignore their argument.
     */
    public static MapDataTools mapTools;
    private MapDataTools(Context context) {
        this.context = context;
        jinDians = new ArrayList<JingDianInfo>();
        others = new ArrayList<JingDianInfo>();
    }
    
    public static MapDataTools getMapDataTools(Context context){
        if(mapTools == null){
            mapTools = new MapDataTools(context);
        }
        return mapTools ;
    }

    public List<JingDianInfo> getJinDians() {
        // The cache is read only while the in-memory list is empty. The live field is returned, so
        // a caller's edits change this store.
        if(context!=null&&jinDians.size() == 0){  
            List<JingDianInfo> cached = (List<JingDianInfo>) ACache.get(context, MAPCACHE).getAsObject("jinDians");
            if(cached != null&&cached.size()!=0){
                jinDians.addAll(cached);
            }
        }
        return jinDians;
    }

    public void setJinDians(List<JingDianInfo> JinDian) {
        jinDians.clear();
        if(JinDian != null&&JinDian.size()!=0)
          jinDians.addAll(JinDian);
        if (context != null)
            ACache.get(context, MAPCACHE).put("jinDians", (Serializable) JinDian);
    }

    public List<JingDianInfo> getOthers() {
        if(context!=null&&others.size() == 0){  
            List<JingDianInfo> cached = (List<JingDianInfo>) ACache.get(context, MAPCACHE).getAsObject("others");
            if(cached != null&&cached.size()!=0){
                others.addAll(cached);
            }
        }
        return others;
    }

    public void setOthers(List<JingDianInfo> other) {
        others.clear();
        if(other != null&&other.size()!=0)
            others.addAll(other);
        if (context != null)
            ACache.get(context, MAPCACHE).put("others", (Serializable) other);
    }

    private List<MyLnglat> map;

    public List<MyLnglat> getMap() {
        if(context!=null&& map == null){  
            // Unlike the spot lists, the cached outline is returned without being kept in map, so
            // each call reads the cache again until setMap runs.
            return (List<MyLnglat>) ACache.get(context, MAPCACHE).getAsObject("map");
        }
        return map;
    }

    public void setMap(List<MyLnglat> map) {
        this.map = map;
        if (context != null)
            ACache.get(context, MAPCACHE).put("map", (Serializable) map);
    }
    
    private boolean DTag;

    public boolean isDTag() {
        if (context != null && !DTag) {
            // A false field always falls back to the cache; nothing stored there reads as false.
            return Boolean.TRUE.equals(ACache.get(context, MAPCACHE).getAsObject("DTag"));
        } else {
            return DTag;
        }
    }

    public void setDTag(boolean dTag) {
        DTag = dTag;
        if (context != null)
            ACache.get(context, MAPCACHE).put("DTag", DTag);
    }
    

    public void setMap2(List<HashMap<String, String>> list ){
        List<MyLnglat> map = new ArrayList<MyLnglat>();
        for(int i=0;i<list.size();i++){
            // Each row needs "longitude" and "latitude" entries, which are passed to MyLnglat as
            // they are. The built list then replaces the outline through setMap.
            map.add(new MyLnglat(list.get(i).get("longitude"),list.get(i).get("latitude")));
        }
        setMap(map);
        
    }
    
    /*
     * 绘画路线时,根据路线位置和屏幕宽高确定比例值
     * */
    public TagInfo RoutePolyg(List<JingDianInfo> datas,double VX,double VY,int w,int h){
        MapMain mapMain = MapMain.getMapMain(context);
        // The first point sets both the maximum and minimum bounds, so datas must not be empty.
        double maxlat = datas.get(0).getLngLat().getLat(),minlat=maxlat;
        double maxlng = datas.get(0).getLngLat().getLng(),minlng=maxlng;
        TagInfo tag = new TagInfo();
        for(int i=1;i<datas.size();i++){
            double lat = datas.get(i).getLngLat().getLat(),lng = datas.get(i).getLngLat().getLng();
            // A value that raises the maximum is not also tested against the minimum. That is
            // enough here, because both bounds start at the same point and the minimum never
            // exceeds the maximum.
            if(lat>maxlat){
                maxlat = lat;
            }else if(lat<minlat){
                minlat = lat;
            }
            if(lng > maxlng){
                maxlng = lng;
            }else if(lng < minlng){
                minlng = lng;
            }
        }
        // The spans are in screen units: degrees times VX or VY times the map rate. The height
        // uses minlat minus maxlat, so for a positive VY it is never positive.
        double widht = (maxlng-minlng)*VX*mapMain.getRate();
        double height  = (minlat-maxlat)*VY*mapMain.getRate();
        // The target centre is the midpoint of the points' bounding box.
        tag.setLat((maxlat+minlat)/2);
        tag.setLng((maxlng+minlng)/2);
        // Example with w=1000 and a height that fits: a width of 800 gives LEVEL_2 with the full
        // map size. A width of 1500 gives LEVEL_1 with half size, since 750 fits. A width of 2500
        // gives DEFAULT with quarter size, since 1250 still does not fit.
        if(widht>w||height>h){
            if(widht/2>w||height/2>h){
                tag.setLv(TiledScrollView.ZoomLevel.DEFAULT);
                tag.setDituheight((int) (mapMain.getMaxY()/4*mapMain.getRate()));
                tag.setDituwight((int) (mapMain.getMaxX()/4*mapMain.getRate()));
            }else{
                tag.setDituheight((int) (mapMain.getMaxY()/2*mapMain.getRate()));
                tag.setDituwight((int) (mapMain.getMaxX()/2*mapMain.getRate()));
                tag.setLv(TiledScrollView.ZoomLevel.LEVEL_1);
            }
        }else{
            tag.setDituheight((int) (mapMain.getMaxY()*mapMain.getRate()));
            tag.setDituwight((int) (mapMain.getMaxX()*mapMain.getRate()));
            tag.setLv(TiledScrollView.ZoomLevel.LEVEL_2);
        }
        return tag;
    }
    
    
    /**
     * 判断点位于具体的景点
     * 
     * */
    public  int PolygId(MyLnglat point){
        // Returns the index of the first spot whose range contains the point or has it on an edge,
        // since 0 also counts. Returns -1 if none does. The spots come from getJinDians, so the
        // cached ones count before setJinDians runs.
        for(int i=0;i<getJinDians().size();i++){
            if(PolygonIsContainPoint(point, getJinDians().get(i).getFanWei())!=-1){
                return i;
            }
        }
        return -1;
    }
    
    public boolean isOnMap(MyLnglat point){
        // This is a bounding-box test only, against getMap, so the cached outline counts before
        // setMap runs.
        return PolygonIsContainPoint2(point,getMap())!=-1;
    }
    
    private int PolygonIsContainPoint2(MyLnglat point, List<MyLnglat> polyline) {
        // 根据点位置建立矩形框
        int resultTemp = -1;
        int pointcount = 0;
        // With a null or empty outline the bounds stay at 0, so only a point exactly at (0,0)
        // passes the box test.
        double maxx = 0, minx = 0, maxy = 0, miny = 0;
        if (polyline != null && polyline.size() > 0) {
            pointcount = polyline.size();
            minx = polyline.get(0).getLng();
            maxx = minx;
            miny = polyline.get(0).getLat();
            maxy = miny;
            for (int i = 0; i < pointcount; i++) {
                if (maxx < polyline.get(i).getLng()) {
                    maxx = polyline.get(i).getLng();
                }
                if (minx > polyline.get(i).getLng()) {
                    minx = polyline.get(i).getLng();
                }
                if (maxy < polyline.get(i).getLat()) {
                    maxy = polyline.get(i).getLat();
                }
                if (miny > polyline.get(i).getLat()) {
                    miny = polyline.get(i).getLat();
                }
            }
        }
        if (point != null) {
            if (point.getLng() < minx || point.getLng() > maxx
                    || point.getLat() < miny || point.getLat() > maxy) {
                return resultTemp;
            } else {
                // The result is 1 when the point is inside the box or on its border. It is -1 when
                // the point is outside or null.
                return 1;
            }
        } else {
            return resultTemp;
        }
    }

    private int PolygonIsContainPoint(MyLnglat point, List<MyLnglat> polyline) {
        // 根据点位置建立矩形框
        int resultTemp = -1;
        int pointcount = 0;
        int count = 0;
        double maxx = 0, minx = 0, maxy = 0, miny = 0;
        if (polyline != null && polyline.size() > 0) {
            pointcount = polyline.size();
            minx = polyline.get(0).getLng();
            maxx = minx;
            miny = polyline.get(0).getLat();
            maxy = miny;
            for (int i = 0; i < pointcount; i++) {
                if (maxx < polyline.get(i).getLng()) {
                    maxx = polyline.get(i).getLng();
                }
                if (minx > polyline.get(i).getLng()) {
                    minx = polyline.get(i).getLng();
                }
                if (maxy < polyline.get(i).getLat()) {
                    maxy = polyline.get(i).getLat();
                }
                if (miny > polyline.get(i).getLat()) {
                    miny = polyline.get(i).getLat();
                }
            }
        }
        if (point != null) {
            if (point.getLng() < minx || point.getLng() > maxx
                    || point.getLat() < miny || point.getLat() > maxy) {
                return resultTemp;
            }
        } else {
            return resultTemp;
        }
        // 判断该点在矩形框内，判断是否在多边形内还需要进一步操作
        int j = pointcount - 1;
        // Ray casting: j trails i, so each pass checks the edge from vertex j to vertex i,
        // starting with the closing edge from the last vertex to the first.
        for (int i = 0; i < pointcount; j = i, i++) {
            double[] pointi = { polyline.get(i).getLng(),
                    polyline.get(i).getLat() };
            double[] pointj = { polyline.get(j).getLng(),
                    polyline.get(j).getLat() };
            // The edge must straddle the point's longitude, open on one end, so a vertex shared by
            // two edges counts once. Vertical edges never pass this test, so the division below
            // never divides by zero.
            if (((pointi[0] < point.getLng()) && (pointj[0] >= point.getLng()))
                    || ((pointj[0] < point.getLng()) && (pointi[0] >= point
                            .getLng()))) {
                // This is the edge's latitude at the point's longitude; for example, the edge
                // (0,0)-(2,2) at longitude 1 gives 1.
                double tempValue = pointi[1]
                        + (point.getLng() - pointi[0])
                        / (pointj[0] - pointi[0]) * (pointj[1] - pointi[1]);
                // Crossings below the point are counted. An exact match means the point lies on
                // that edge, so the loop stops at once.
                if (tempValue < point.getLat()) {
                    count++;
                } else if (tempValue == point.getLat()) {
                    count = -1;
                    break;
                }
            }
        }
        if (count == -1) {
            resultTemp = 0;// 点在多边形边上
        } else if (count % 2 != 0) {
            resultTemp = 1;// 点在多边形内
        } else {
            resultTemp = -1;// 点在多边形外
        }
        return resultTemp;
    }

    

}
