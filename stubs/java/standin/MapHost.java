/*
 * Map calls are answered by reflection proxies: the map's handler records markers, polylines, the
 * camera target and the drag listener, and every other proxy stores each setter's value in a map
 * for the matching getter.
 */
package standin;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' map host, which draws maps on a phone and is not here.
 * install() gives CameraUpdateFactory and BitmapDescriptorFactory their delegates; deliver() hands
 * an activity a GoogleMap whose delegate keeps the markers, polylines, camera target and
 * marker-drag listener. Nothing is drawn.
 */
public class MapHost {

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public LatLng cameraTarget;
    private final List<zzt> markerDelegates = new ArrayList<>();
    private final Map<String, Object> mapState = new HashMap<>();
    private zzat dragListener;

    private interface Handler {
        Object call(Object proxy, Method method, Object[] args) throws Exception;
    }

    public static void install() {
        // A camera update or bitmap descriptor is the factory call that made it.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class,
                (p, m, a) -> ObjectWrapper.wrap(new Object[] {m.getName(), a})));
        BitmapDescriptorFactory.zza(proxy(zze.class, (p, m, a) -> ObjectWrapper.wrap(a)));
    }

    /**
     * Calls the activity's onMapReady with a new map, as Play services would once the map shows.
     */
    public static MapHost deliver(OnMapReadyCallback activity) {
        MapHost host = new MapHost();
        activity.onMapReady(new GoogleMap(proxy(IGoogleMapDelegate.class, host::onMap)));
        return host;
    }

    /**
     * Moves the marker to a point and ends a drag there, as a user's finger would.
     */
    public void endDrag(Marker marker, LatLng to) throws Exception {
        marker.setPosition(to);
        dragListener.zzc(markerDelegates.get(markers.indexOf(marker)));
    }

    private Object onMap(Object proxy, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "addMarker":
                MarkerOptions m = (MarkerOptions) args[0];
                zzt marker = proxy(zzt.class, properties("Position", m.getPosition(), "Title", m.getTitle(),
                        "Draggable", m.isDraggable(), "Flat", m.isFlat()));
                markerDelegates.add(marker);
                markers.add(new Marker(marker));
                return marker;
            case "addPolyline":
                PolylineOptions o = (PolylineOptions) args[0];
                com.google.android.gms.internal.maps.zzz line = proxy(com.google.android.gms.internal.maps.zzz.class,
                        properties("Points", new ArrayList<>(o.getPoints()), "Color", o.getColor(), "Width", o.getWidth()));
                polylines.add(new Polyline(line));
                return line;
            case "moveCamera":
            // Unlike GoogleMap, which animates the camera and then calls the callback's onFinish,
            // this sets the target at once and never calls any callback it is given.
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                Object[] update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                Object first = ((Object[]) update[1])[0];
                if (first instanceof LatLng) {
                    cameraTarget = (LatLng) first;
                } else if (first instanceof CameraPosition) {
                    cameraTarget = ((CameraPosition) first).target;
                } else if (first instanceof LatLngBounds) {
                    cameraTarget = ((LatLngBounds) first).getCenter();
                }
                return null;
            case "setOnMarkerDragListener":
                dragListener = (zzat) args[0];
                return null;
            default:
                return property(mapState, proxy, method, args);
        }
    }

    private static Handler properties(Object... initial) {
        Map<String, Object> state = new HashMap<>();
        for (int i = 0; i < initial.length; i += 2) {
            state.put((String) initial[i], initial[i + 1]);
        }
        return (p, m, a) -> property(state, p, m, a);
    }

    /**
     * setX stores, getX and isX read back; the obfuscated equals and hashCode compare identity.
     */
    private static Object property(Map<String, Object> state, Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        Object value = null;
        if (name.startsWith("set")) {
            state.put(name.substring(3), args.length == 1 ? args[0] : args);
        } else if (name.startsWith("get") || name.startsWith("is")) {
            value = state.get(name.substring(name.startsWith("get") ? 3 : 2));
            if (value instanceof List) {
                value = new ArrayList<>((List<?>) value);
            }
        } else if (name.startsWith("zz") && type == boolean.class) {
            return proxy == args[0];
        } else if (name.startsWith("zz") && type == int.class) {
            return System.identityHashCode(proxy);
        }
        // A property that was never set reads as false or zero, so a marker's isVisible gives
        // false and its getAlpha gives 0 here, whereas a real Marker built from default
        // MarkerOptions is visible with alpha 1.
        if (value == null && type == boolean.class) {
            return false;
        }
        if (value == null && (type == int.class || type == float.class)) {
            return type == int.class ? (Object) 0 : (Object) 0f;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> handler.call(p, m, a == null ? new Object[0] : a));
    }
}
