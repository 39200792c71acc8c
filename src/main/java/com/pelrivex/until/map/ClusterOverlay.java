/*
 * Groups map points into clusters by screen distance and keeps one marker for each cluster on an
 * AMap. Any thread can add, remove or move items; each change calls assignClusters, which posts at
 * most one pending regroup to the main looper. doAssignClusters then copies the items under a
 * lock, groups them greedily, reuses the markers of clusters whose item list is unchanged and
 * removes the rest. A finished camera move also regroups, a tap on a cluster's marker goes to the
 * ClusterClickListener, and onDestroy detaches the listeners and removes the markers.
 */
package com.pelrivex.until.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 地图点聚合：屏幕上相距不到clusterSize像素的点合成一个聚合点，只显示一个图标。
 * 镜头改变（缩放）后重新聚合。点可以在任何线程加入、移除或移动，聚合和图标都在主线程上做。
 */
public class ClusterOverlay {
	private AMap mAMap;
	private Context mContext;
	private int mClusterSize;//聚合范围（像素）
	private final List<ClusterItem> mClusterItems = new ArrayList<ClusterItem>();//所有点，加锁访问
	private List<Cluster> mClusters = new ArrayList<Cluster>();//当前聚合点，仅主线程
	private volatile ClusterRender mClusterRender;
	private volatile boolean mRenderChanged;//换了渲染器，图标全部重建
	private volatile ClusterClickListener mClusterClickListener;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * True from the moment a regroup is posted until it starts running, so calls in between post
	 * nothing more.
	 */
	private AtomicBoolean mAssignPending = new AtomicBoolean(false);
	private volatile boolean mDestroyed;

	private Runnable mAssignRunnable = new Runnable() {
		@Override
		public void run() {
			// Cleared before regrouping, so a change made while doAssignClusters runs posts a new
			// pass instead of being lost.
			mAssignPending.set(false);
			if (!mDestroyed) {
				doAssignClusters();
			}
		}
	};

	private AMap.OnCameraChangeListener mCameraChangeListener = new AMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
		}

		@Override
		public void onCameraChangeFinish(CameraPosition cameraPosition) {
			assignClusters();
		}
	};

	/**
	 * @param clusterItems 初始的点，可为null
	 * @param clusterSize 聚合范围（像素）
	 */
	public ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, int clusterSize, Context context) {
		mAMap = amap;
		mContext = context;
		mClusterSize = clusterSize;
		if (clusterItems != null) {
			for (ClusterItem item : clusterItems) {
				// Each item calls assignClusters, but the pending flag folds them into a single
				// posted pass.
				addClusterItem(item);
			}
		}
		amap.addOnCameraChangeListener(mCameraChangeListener);
		amap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				ClusterClickListener listener = mClusterClickListener;
				// Returns false for markers this overlay did not tag with a Cluster, or when no
				// listener is set, so the tap is not consumed here.
				if (!(marker.getObject() instanceof Cluster) || listener == null) {
					return false;
				}
				Cluster cluster = (Cluster) marker.getObject();
				// The listener gets a copy, so it cannot change the list that doAssignClusters
				// uses as a map key.
				listener.onClick(marker, new ArrayList<ClusterItem>(cluster.getClusterItems()));
				return true;
			}
		});
		assignClusters();
	}

	public void setClusterRenderer(ClusterRender render) {
		mClusterRender = render;
		// Forces the next pass to rebuild every marker; reused markers would otherwise keep icons
		// from the old renderer.
		mRenderChanged = true;
		assignClusters();
	}

	public void setOnClusterClickListener(ClusterClickListener listener) {
		mClusterClickListener = listener;
	}

	/**
	 * 加入一个点（任何线程）
	 */
	public void addClusterItem(ClusterItem item) {
		synchronized (mClusterItems) {
			mClusterItems.add(item);
		}
		// The RegionItem keeps a reference back to this overlay, so moving it through setmLatLng
		// can request a regroup.
		if (item instanceof RegionItem) {
			((RegionItem) item).setOverlay(this);
		}
		assignClusters();
	}

	/**
	 * 移除一个点（任何线程）
	 * @return 该点在聚合里并已移除
	 */
	public boolean removeItem(ClusterItem item) {
		boolean removed;
		synchronized (mClusterItems) {
			removed = mClusterItems.remove(item);
		}
		if (removed) {
			// A removed item loses its marker and overlay references, so moving it afterwards no
			// longer triggers a regroup.
			if (item instanceof RegionItem) {
				((RegionItem) item).setOverlay(null);
				((RegionItem) item).setMarker(null);
			}
			assignClusters();
		}
		return removed;
	}

	/**
	 * 重新聚合（任何线程）；多次调用在主线程上合并为一次
	 */
	public void assignClusters() {
		// compareAndSet lets only the first caller post, and later calls are absorbed until the
		// runnable starts; after onDestroy nothing is posted.
		if (!mDestroyed && mAssignPending.compareAndSet(false, true)) {
			mMainHandler.post(mAssignRunnable);
		}
	}

	public void onDestroy() {
		mDestroyed = true;
		// Drops a pass that is already posted so it cannot add markers after cleanup.
		mMainHandler.removeCallbacks(mAssignRunnable);
		mAMap.removeOnCameraChangeListener(mCameraChangeListener);
		mAMap.setOnMarkerClickListener(null);
		// mClusters is touched only on the main thread, so onDestroy must be called there too.
		for (Cluster cluster : mClusters) {
			cluster.getMarker().remove();
		}
		mClusters.clear();
		synchronized (mClusterItems) {
			mClusterItems.clear();
		}
	}

	/**
	 * 按当前镜头把点分成聚合点，再更新地图上的图标（主线程）
	 */
	private void doAssignClusters() {
		List<ClusterItem> items;
		synchronized (mClusterItems) {
			// The copy under the lock lets other threads go on adding and removing items while
			// grouping runs without the lock.
			items = new ArrayList<ClusterItem>(mClusterItems);
		}
		Projection projection = mAMap.getProjection();
		List<Cluster> clusters = new ArrayList<Cluster>();
		for (ClusterItem item : items) {
			// The projection reflects the camera at the time of the pass, which is why a camera
			// change has to regroup.
			Point point = projection.toScreenLocation(item.getPosition());
			Cluster near = null;
			// Greedy single pass: each item joins the first cluster whose starting point is within
			// mClusterSize pixels, or starts a new one. Distance is measured to the cluster's
			// first item, so the result depends on item order. Example with size 100: items at
			// x=0, 80 and 160 give {0,80} and {160}, because 160 is 160 pixels from 0.
			for (Cluster cluster : clusters) {
				Point centre = cluster.getPoint();
				double dx = centre.x - point.x;
				double dy = centre.y - point.y;
				// The comparison is strict, so an item exactly mClusterSize pixels away starts its
				// own cluster.
				if (Math.sqrt(dx * dx + dy * dy) < mClusterSize) {
					near = cluster;
					break;
				}
			}
			if (near == null) {
				near = new Cluster(item.getPosition(), point);
				clusters.add(near);
			}
			near.addClusterItem(item);
		}

		// 点集不变的聚合点沿用原图标（只移动位置），其余图标重建
		Map<List<ClusterItem>, Cluster> old = new HashMap<List<ClusterItem>, Cluster>();
		for (Cluster cluster : mClusters) {
			old.put(cluster.getClusterItems(), cluster);
		}
		// Read and reset before the loop, so a renderer set during this pass marks the next pass
		// instead.
		boolean renderChanged = mRenderChanged;
		mRenderChanged = false;
		for (Cluster cluster : clusters) {
			// old.remove hands each old marker out at most once; whatever stays in old afterwards
			// has no match and is removed below.
			Cluster same = renderChanged ? null : old.remove(cluster.getClusterItems());
			Marker marker;
			if (same != null) {
				marker = same.getMarker();
				// A reused marker keeps its icon and title and only moves, which holds because its
				// items are the same.
				marker.setPosition(cluster.getCenterLatLng());
			} else {
				marker = mAMap.addMarker(markerOptions(cluster));
			}
			// setObject lets the marker click listener map a tapped marker back to its cluster.
			marker.setObject(cluster);
			cluster.setMarker(marker);
			for (ClusterItem item : cluster.getClusterItems()) {
				// Each RegionItem points at its cluster's marker, which it shares with the
				// cluster's other items.
				if (item instanceof RegionItem) {
					((RegionItem) item).setMarker(marker);
				}
			}
		}
		for (Cluster cluster : old.values()) {
			cluster.getMarker().remove();
		}
		// Swapped in only after the markers are settled, so onDestroy removes exactly the markers
		// now on the map.
		mClusters = clusters;
	}

	private MarkerOptions markerOptions(Cluster cluster) {
		List<ClusterItem> items = cluster.getClusterItems();
		MarkerOptions options = new MarkerOptions()
				.position(cluster.getCenterLatLng())
				.anchor(0.5f, 0.5f)
				.icon(getIcon(items.size(), cluster));
		// Only a single-item cluster gets a title; a grouped marker has none.
		if (items.size() == 1 && items.get(0) instanceof RegionItem) {
			options.title(((RegionItem) items.get(0)).getTitle());
		}
		return options;
	}

	/**
	 * 聚合点图标：渲染器给的图（没有时画一个圆），数量大于1时在中间写上数量
	 */
	private BitmapDescriptor getIcon(int clusterNum, Cluster cluster) {
		ClusterRender render = mClusterRender;
		Drawable drawable = render == null ? null : render.getDrawAble(clusterNum, cluster);
		if (drawable == null) {
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			circle.getPaint().setColor(Color.argb(200, 30, 110, 220));
			drawable = circle;
		}
		// A drawable without a positive intrinsic size, such as a ShapeDrawable with no size set,
		// is drawn mClusterSize pixels square.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : mClusterSize;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : mClusterSize;
		// Math.max(1, …) keeps createBitmap from getting a zero or negative size when mClusterSize
		// is not positive.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		if (clusterNum > 1) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			// Text is a third of the icon's height, at least 12: a 60-pixel icon gets 20-pixel
			// text.
			paint.setTextSize(Math.max(12, height / 3f));
			paint.setFakeBoldText(true);
			// Subtracting half of ascent plus descent centres the glyphs on the icon's middle
			// instead of putting the baseline there.
			canvas.drawText(String.valueOf(clusterNum), width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2, paint);
		}
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
}
