package com.velderix.chainreaction;

//
// This class should represent a basic 3D direction / position / other.
//
class Vec3
{
	// Coordinates of the point, in 3D space.
	public float x,y,z;
	
	
	public Vec3( )
	{
		x = 0.0f;
		y = 0.0f;
		z = 0.0f;
		
		return;
	}
	
	
	public Vec3( float p_x, float p_y, float p_z )
	{
		x = p_x;
		y = p_y;
		z = p_z;
		
		return;
	}
	
	public Vec3( int p_x, int p_y, int p_z )
	{
		x = p_x;
		y = p_y;
		z = p_z;
		
		return;
	}
	
	
	public float length( )
	{
		// Calculate length of this vector;
		
		return (float)Math.sqrt(dot( this ));
	}
	
	
	/**
	 * Like subtract, add and normalize, this returns a new vector and leaves this one unchanged;
	 * only set changes it in place.
	 */
	public Vec3 scale( float f )
	{
		// Scale this vector
		
		Vec3 vec = new Vec3();
		
		vec.x = x * f;
		vec.y = y * f;
		vec.z = z * f;
		
		return vec;
	}
	
	
	public Vec3 subtract( Vec3 vec )
	{
		Vec3 out = new Vec3();
		
		out.x = x - vec.x;
		out.y = y - vec.y;
		out.z = z - vec.z;
		
		return out;
	}
	public void set( float p_x, float p_y, float p_z )
	{
		// Replace the value of this vector
		
		x = p_x;
		y = p_y;
		z = p_z;
		
		return;
	}
	/**
	 * A zero-length vector gives back the zero vector instead of dividing by zero.
	 */
	public Vec3 normalize( )
	{
		// Calculate a unit vector from this vector
		
		Vec3 out = new Vec3();
		float lenv = length();
		
		if( lenv != 0.0f )
		{
			out.x = x / lenv;
			out.y = y / lenv;
			out.z = z / lenv;
		}
		
		return out;
	}
	public Vec3 add( Vec3 vec )
	{
		Vec3 out = new Vec3();
		
		out.x = x + vec.x;
		out.y = y + vec.y;
		out.z = z + vec.z;
		
		return out;
	}
	public float dot( Vec3 b )
	{
		return (x * b.x) + (y * b.y) + (z * b.z);
	}
	/**
	 * Compares exact float values, so results of arithmetic that differ only by rounding count as
	 * not equal.
	 */
	boolean notEquals( Vec3 b )
	{
		return ((x != b.x) || (y != b.y) || (z != b.z));
	}
}
