package in.ubee.private_;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogBatch
{

	/**
	 * Raw lists: segments must hold LocationSegment and accessPoints must hold AppUsageRecord, or
	 * the casts in toProto throw ClassCastException.
	 */
	private final List segments = new ArrayList();

	private final List accessPoints = new ArrayList();

	public static LogBatch fromProto(CrowdsourcingProtos.Batch batch)
	{
		LogBatch logBatch = new LogBatch();
		List segs = batch.getSegmentsList();
		CrowdsourcingProtos.Segment seg;
		for (int i = 0; i < segs.size(); i++)
		{
			seg = (CrowdsourcingProtos.Segment) segs.get(i);
			logBatch.addSegment(LocationSegment.fromProto(seg));
		}
		List wifi = batch.getAccessPointsList();
		WifiProtos.AccessPoint access;
		for (int i = 0; i < wifi.size(); i++)
		{
			access = (WifiProtos.AccessPoint) wifi.get(i);
			// Access point messages are wrapped as AppUsageRecord, the type that toProto and
			// LogFileManager cast them to.
			logBatch.addAccessPoint(AppUsageRecord.fromProto(access));
		}
		return logBatch;
	}

	public CrowdsourcingProtos.Batch toProto()
	{
		List segments = new ArrayList();
		for (Iterator it = this.segments.iterator(); it.hasNext();)
		{
			Object seg = it.next();
			segments.add(((LocationSegment) seg).toProto());
		}
		List points = new ArrayList();
		for (Iterator it = accessPoints.iterator(); it.hasNext();)
		{
			Object point = it.next();
			points.add(((AppUsageRecord) point).toProto());
		}
		return CrowdsourcingProtos.Batch.newBuilder().addAllSegments(segments)
				.addAllAccessPoints(points).build();
	}

	public void addSegment(LocationSegment segment)
	{
		segments.add(segment);
	}

	public void addAccessPoint(AppUsageRecord record)
	{
		accessPoints.add(record);
	}

	public List getAccessPoints()
	{
		// Returns the live list, so changes by the caller alter this batch.
		return accessPoints;
	}
}
