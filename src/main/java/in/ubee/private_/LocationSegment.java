package in.ubee.private_;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LocationSegment
{

	private final String id;

	private final LinkedList points;

	private float bearing;

	private float accuracy;

	private boolean continuous;

	public LocationSegment(String id)
	{
		this.points = new LinkedList();
		this.id = id;
		continuous = true;
		// NaN means unset. toProto writes bearing and accuracy only when both are set.
		bearing = Float.NaN;
		accuracy = Float.NaN;
	}

	public LocationSegment(String id, float bearing, float accuracy)
	{
		this(id);
		this.bearing = bearing;
		this.accuracy = accuracy;
	}

	public static LocationSegment fromProto(CrowdsourcingProtos.Segment protoSegment)
	{
		LocationSegment segment = new LocationSegment(protoSegment.getRetailId());
		if (protoSegment.hasBearing() && protoSegment.hasAccuracy())
		{
			segment.setBearing(protoSegment.getBearing());
			segment.setAccuracy(protoSegment.getAccuracy());
		}
		List points = protoSegment.getPointsList();
		CrowdsourcingProtos.Point point;
		for (int i = 0; i < points.size(); i++)
		{
			point = (CrowdsourcingProtos.Point) points.get(i);
			segment.addPoint(SegmentPoint.fromProto(point));
		}
		return segment;
	}

	public CrowdsourcingProtos.Segment toProto()
	{
		List points = new ArrayList();
		for (Iterator it = this.points.iterator(); it.hasNext();)
		{
			Object point = it.next();
			points.add(((SegmentPoint) point).toProto());
		}
		CrowdsourcingProtos.Segment.Builder builder = CrowdsourcingProtos.Segment.newBuilder()
				.addAllPoints(points).setRetailId(id);
		if (hasBearing() && hasAccuracy())
		{
			builder.setBearing(bearing).setAccuracy(accuracy);
		}
		return builder.build();
	}

	public void setBearing(float bearing)
	{
		this.bearing = bearing;
	}

	public void setAccuracy(float accuracy)
	{
		this.accuracy = accuracy;
	}

	public String getId()
	{
		return id;
	}

	public void addPoint(SegmentPoint point)
	{
		// This is true only when both the new point and the current last point are scan-only.
		continuous = !(!point.isScanOnly() || points.isEmpty()
				|| !((SegmentPoint) points.getLast()).isScanOnly());
		points.add(point);
	}

	public void addPoint(WifiScanBatch batch)
	{
		// While continuous, further scans merge into the last point; an empty segment gets its
		// first point.
		if (continuous)
		{
			if (points.isEmpty())
			{
				points.add(new SegmentPoint(batch));
			}
			else
			{
				((SegmentPoint) points.getLast()).addScan(batch);
			}
		}
		else
		{
			// After a step point, the first scan gets its own point and stays non-continuous. The
			// second scan sets continuous, and only the scans after it merge.
			if (!(points.isEmpty() || !((SegmentPoint) points.getLast()).isScanOnly()))
			{
				continuous = true;
			}
			points.add(new SegmentPoint(batch));
		}
	}

	public void addToLastPoint(Step step)
	{
		if (!points.isEmpty())
		{
			// A step stops scans merging into the same point. With no points yet the step is
			// dropped.
			continuous = false;
			((SegmentPoint) points.getLast()).addStep(step);
		}
	}

	public LinkedList getPoints()
	{
		// Returns the live list; flushSegments reads it in place.
		return points;
	}

	public boolean hasBearing()
	{
		return !Float.isNaN(bearing);
	}

	public boolean hasAccuracy()
	{
		return !Float.isNaN(accuracy);
	}
}
