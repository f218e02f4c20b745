/*
 * Ties a coordinate to the polyline of a LinkVo. createRel finds the segment around the point and
 * stores that segment's two vertex indices and the point ptSegProj gives for it. createFrontCoords
 * and createBehindCoords then split the polyline at that point. The sIdx variant searches only
 * from a start vertex, falling back to every second and then every third vertex when the first
 * search finds nothing. Both split methods read frontIdx and pedal, so a createRel call must
 * succeed first.
 */
package com.pelmelix.map;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.List;

public class PointRelLinkVo {


	
	private double lon;
	
	private double lat;
	
	private LinkVo linkVo;
	
	
	private Coordinate pedal;
	
	/**
	 * Stays -1 until a createRel call finds a segment; together with behindIdx it names that
	 * segment's end vertices in the full coordinate array.
	 */
	private int frontIdx = -1;
	
	private int behindIdx = -1;
	
	public PointRelLinkVo(double lon, double lat, LinkVo linkVo){
		this.lon = lon;
		this.lat = lat;
		this.linkVo = linkVo;
	}
	
	
	
	public double getLon() {
		return lon;
	}



	public void setLon(double lon) {
		this.lon = lon;
	}



	public double getLat() {
		return lat;
	}



	public void setLat(double lat) {
		this.lat = lat;
	}



	public LinkVo getLinkVo() {
		return linkVo;
	}



	public void setLinkVo(LinkVo linkVo) {
		this.linkVo = linkVo;
	}



	public Coordinate getPedal() {
		return pedal;
	}



	public void setPedal(Coordinate pedal) {
		this.pedal = pedal;
	}



	public int getFrontIdx() {
		return frontIdx;
	}



	public void setFrontIdx(int frontIdx) {
		this.frontIdx = frontIdx;
	}



	public int getBehindIdx() {
		return behindIdx;
	}



	public void setBehindIdx(int behindIdx) {
		this.behindIdx = behindIdx;
	}



	/**
	 * Searches the whole polyline; if segPointIndex returns null, the indices and pedal keep
	 * whatever values they had before.
	 */
	public void createRel(){
		RouteUtils utils = new RouteUtils();
		Coordinate coord = new Coordinate(lon,lat);
		Coordinate[] coords = linkVo.getLineString().getCoordinates();
		Integer[] idxs = utils.segPointIndex(lon, lat, coords);
		if(idxs != null){
			frontIdx = idxs[0];
			behindIdx = idxs[1];
			pedal = utils.ptSegProj(coords[idxs[0]], coords[idxs[1]], coord);
		}
	}
	
	public void createRel(int sIdx){
		RouteUtils utils = new RouteUtils();
		Coordinate coord = new Coordinate(lon,lat);
		Coordinate[] coords = linkVo.getLineString().getCoordinates();
		List<Coordinate> li = new ArrayList<Coordinate>();
		List<Coordinate> li2 = new ArrayList<Coordinate>();
		List<Coordinate> li3 = new ArrayList<Coordinate>();
		// Collects vertices from sIdx onward: all of them, those at even indices, and those at
		// multiples of three, each list kept in original order.
		for(int i = sIdx;i < coords.length;i ++){
			Coordinate coor = coords[i];
			li.add(coor);
			if(i%2 == 0){
				li2.add(coor);
			}
			if(i%3 == 0){
				li3.add(coor);
			}
		}
		Coordinate[] coors ;
		Coordinate[] coors2 ;
		Coordinate[] coors3 ;
		coors = new Coordinate[li.size()];
		coors2 = new Coordinate[li2.size()];
		coors3 = new Coordinate[li3.size()];

		for(int i = 0;i < li.size(); i ++){
			coors[i] = li.get(i);
		}
		for(int i = 0;i < li2.size(); i ++){
			coors2[i] = li2.get(i);
		}
		for(int i = 0;i < li3.size(); i ++){
			coors3[i] = li3.get(i);
		}

		Integer[] idxs1 = utils.segPointIndex(lon, lat, coors);
		Integer[] idxs = null;
		if(idxs1 != null){
			// Indices into the sublist are offsets from sIdx, e.g. sIdx 3 with result 2 gives
			// vertex 5.
			frontIdx = idxs1[0]+sIdx;
			behindIdx = idxs1[1]+sIdx;
			idxs = new Integer[2];
			idxs[0] = frontIdx;
			idxs[1] = behindIdx;
			pedal = utils.ptSegProj(coords[idxs[0]], coords[idxs[1]], coord);
		}
		// Each fallback runs only when the previous search produced no indices.
		if(idxs == null){
			 idxs1 = utils.segPointIndex(lon, lat, coors2);
			if(idxs1 != null){
				idxs = new Integer[2];
				// (sIdx+1)/2*2 is the first even index at or above sIdx, e.g. sIdx 3 gives 4, so
				// sublist entry k maps back to vertex 4+2k.
				idxs[0] = idxs1[0]*2+(sIdx+1)/2*2;
				idxs[1] = idxs1[1]*2+(sIdx+1)/2*2;
				frontIdx = idxs[0];
				behindIdx = idxs[1];
				pedal = utils.ptSegProj(coords[idxs[0]], coords[idxs[1]], coord);
			}
		}
		if(idxs == null){
			idxs1 = utils.segPointIndex(lon, lat, coors3);
			 if(idxs1 != null){
				 idxs = new Integer[2];
				 // (sIdx+2)/3*3 is the first multiple of three at or above sIdx, e.g. sIdx 4 gives
				 // 6, so entry k maps back to vertex 6+3k.
				 idxs[0] = idxs1[0]*3+(sIdx+2)/3*3;
				 idxs[1] = idxs1[1]*3+(sIdx+2)/3*3;
				 frontIdx = idxs[0];
				 behindIdx = idxs[1];
				 pedal = utils.ptSegProj(coords[idxs[0]], coords[idxs[1]], coord);
			 }
		}
	}
	
	public List<Coordinate> createFrontCoords(){
		List<Coordinate> li = new ArrayList<Coordinate>();
		Coordinate[] coords = linkVo.getLineString().getCoordinates();
		// Vertices 0 through frontIdx, followed by pedal, form the part before the point; if no
		// segment was found, frontIdx is -1 and only the null pedal is added.
		for(int i = 0;i <= frontIdx;i ++){
			li.add(coords[i]);
		}
		li.add(pedal);
		return li;
	}
	
	public List<Coordinate> createBehindCoords(){
		List<Coordinate> li = new ArrayList<Coordinate>();
		Coordinate[] coords = linkVo.getLineString().getCoordinates();
		// Pedal followed by the vertices after frontIdx forms the rest, so both parts share pedal
		// as their joining point.
		li.add(pedal);
		for(int i = frontIdx+1;i < coords.length;i ++){
			li.add(coords[i]);
		}
		return li;
	}
	
	
	
	
	
	
}
