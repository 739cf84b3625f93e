/*
 * Builds vertex data, plus normals for spheres, in direct native-order float buffers for OpenGL ES
 * 2.0. The data is either a cluster of offset spheres as triangle strips or a wireframe lattice as
 * line pairs. Each build sets primitiveType and vertexCount to match what it writes, then rewinds
 * the buffers to position 0 so readers start at the first vertex.
 */
package com.velderix.chainreaction;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//
// This class manages mesh data: clusters of spheres and wireframe grids.
//
class Mesh
{
	public int vertexCount = 0;
	public FloatBuffer vertices = null;
	public FloatBuffer normals = null;

	/**
	 * GL_TRIANGLE_STRIP after buildSphere and GL_LINES after buildGrid; it stays 0 on a blank
	 * mesh.
	 */
	public int primitiveType = 0;
	
	final float PI = 3.1415927f;
	final float TWO_PI = (2.0f * PI);
	final float HALF_PI = (0.5f * PI);
	
	public Mesh( )
	{
		// Basic blank mesh data
		
		vertexCount = 0;
		vertices = null;
		normals = null;
		
		return;
	}

	/**
	 * axes is the number of spheres in the cluster; BoardGrid passes 1 to 6.
	 */
	void buildSphere( float p_radius, int yDivisions, int axes )
	{
		Vec3 normal = new Vec3();
		Vec3 center = new Vec3();
		float lat,lat2,lon;
		int axis,x,y;
		
		primitiveType = GLES20.GL_TRIANGLE_STRIP;
		
		// Sanitize inputs
		if( p_radius < 0.0f )		p_radius = -p_radius;
		if( p_radius == 0.0f )		p_radius = 0.001f;
		if( yDivisions < 0 )		yDivisions = -yDivisions;
		// Negative counts are flipped and small ones raised, so -2 becomes 2 and then 4.
		if( yDivisions < 4 )		yDivisions = 4;
		
		// Per sphere: (yDivisions/2) strips, each with (yDivisions+1) vertex pairs
		vertexCount = (yDivisions / 2) * (yDivisions+1) * 2 * axes;
		
		// Allocate storage space, trying for memory contiguity
		vertices = ByteBuffer.allocateDirect( vertexCount * 3 * 4 ).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// With yDivisions 14 and 3 spheres, vertexCount is 7*15*2*3 = 630, so each buffer holds
		// 1890 floats, or 7560 bytes.
		normals = ByteBuffer.allocateDirect( vertexCount * 3 * 4 ).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		// Each further sphere is offset from the previous one by the radius along one axis
		for( axis=0, center.x = 0.0f, center.y = 0.0f, center.z = 0.0f; axis < axes; axis++ )
		{
			// Centres build on one another rather than reset: sphere 0 sits at the origin, then
			// (r,0,0), (r,r,0), (r,r,r), (0,r,r) and (0,0,r).
			switch( axis )
			{
			case 0:
				break;
			case 1:
				center.x = p_radius;
				break;
			case 2:
				center.y = p_radius;
				break;
			case 3:
				center.z = p_radius;
				break;
			case 4:
				center.x = 0.0f;
				break;
			case 5:
				center.y = 0.0f;
				break;
			case 6:
				break;
			}
			
			for( y = 0; y < (yDivisions/2); y++ )
			{
				// With an even yDivisions the bands run from latitude -π/2 to +π/2, pole to pole.
				// Each band pairs a vertex at lat with one at lat2 for each longitude, and x runs
				// up to yDivisions inclusive so the band closes at 2π.
				lat = (y * TWO_PI / yDivisions) - HALF_PI;
				lat2 = ((y+1) * TWO_PI / yDivisions) - HALF_PI;
				
				for( x = 0; x <= yDivisions; x++ )
				{
					lon = x * TWO_PI / yDivisions;
					
					// The unit direction from the centre is stored as the normal and, scaled by
					// the radius, as the vertex offset.
					normal.x = (float)Math.cos(lat) * (float)Math.cos(lon);
					normal.y = (float)Math.sin(lat);
					normal.z = (float)Math.cos(lat) * (float)Math.sin(lon);
					
					vertices.put(center.x + normal.x * p_radius );
					vertices.put(center.y + normal.y * p_radius );
					vertices.put(center.z + normal.z * p_radius );
					
					normals.put(normal.x);
					normals.put(normal.y);
					normals.put(normal.z);
					
					normal.x = (float)Math.cos(lat2) * (float)Math.cos(lon);
					normal.y = (float)Math.sin(lat2);
					normal.z = (float)Math.cos(lat2) * (float)Math.sin(lon);
					
					vertices.put(center.x + normal.x * p_radius );
					vertices.put(center.y + normal.y * p_radius );
					vertices.put(center.z + normal.z * p_radius );
					
					normals.put(normal.x);
					normals.put(normal.y);
					normals.put(normal.z);
				}
			}
		}
		
		// The puts leave the buffers positioned at their end, so they are rewound here to be read
		// from the first vertex.
		vertices.position(0);
		normals.position(0);
		
		return;
	}
	void buildGrid( GridCell dims, Vec3 cellSize, Vec3 offset )
	{
		Vec3 point1;
		Vec3 point2;
		
		primitiveType = GLES20.GL_LINES;
		// Each loop draws one line per lattice point of the other two axes, with two vertices per
		// line; a 3x3x3 grid gives 16*2*3 = 96 vertices.
		vertexCount =	((dims.x+1)*(dims.y+1)*2) +
						((dims.x+1)*(dims.z+1)*2) +
						((dims.y+1)*(dims.z+1)*2);
		// Lines carry no normals, so grid meshes leave normals null.
		normals = null;
		
		vertices = ByteBuffer.allocateDirect(vertexCount*3*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		// Lines along z
		for( int x=0; x <= dims.x; x++ )
		{
			for( int y=0; y <= dims.y; y++ )
			{
				// offset is subtracted from every endpoint, which shifts the whole lattice by the
				// same amount.
				point1 = new Vec3( x*cellSize.x, y*cellSize.y, 0.0f ).subtract(offset);
				vertices.put(point1.x);
				vertices.put(point1.y);
				vertices.put(point1.z);
				
				point2 = new Vec3( x*cellSize.x, y*cellSize.y, dims.z*cellSize.z ).subtract(offset);
				vertices.put(point2.x);
				vertices.put(point2.y);
				vertices.put(point2.z);
			}
		}
		
		// Lines along y
		for( int x=0; x <= dims.x; x++ )
		{
			for( int z=0; z <= dims.z; z++ )
			{
				point1 = new Vec3( x*cellSize.x, 0.0f, z*cellSize.z ).subtract(offset);
				vertices.put(point1.x);
				vertices.put(point1.y);
				vertices.put(point1.z);
				
				point2 = new Vec3( x*cellSize.x, dims.y*cellSize.y, z*cellSize.z ).subtract(offset);
				vertices.put(point2.x);
				vertices.put(point2.y);
				vertices.put(point2.z);
			}
		}
		
		// Lines along x
		for( int y=0; y <= dims.y; y++ )
		{
			for( int z=0; z <= dims.z; z++ )
			{
				point1 = new Vec3( 0.0f, y*cellSize.y, z*cellSize.z ).subtract(offset);
				vertices.put(point1.x);
				vertices.put(point1.y);
				vertices.put(point1.z);
				
				point2 = new Vec3( dims.x*cellSize.x, y*cellSize.y, z*cellSize.z ).subtract(offset);
				vertices.put(point2.x);
				vertices.put(point2.y);
				vertices.put(point2.z);
			}
		}
		
		vertices.position(0);
		
		return;
	}
}
