/*
 * Keeps a 3D array of Cell records (current mass, critical mass, type, owner) and a Sprite for
 * each active cell in ChainRenderer.SceneRegistry, so that what is drawn follows the data. Meshes
 * of one to six spheres are built once, and an active cell's mesh is chosen by its current mass.
 * backupCells snapshots the data without sprites, and restoreCells swaps the snapshot back in and
 * rebuilds the sprites. saveState and loadState write and read the same per-cell Bundle keys. The
 * cell array must be filled by clearCells or loadState before any getter or setter is used.
 */
package com.velderix.chainreaction;

import android.os.Bundle;

//
// This class is intended to manage the cell data for the game board, as well as rendering the board, and cells in action
//
class BoardGrid
{
	// Cell types: 0 = empty, 1 = active; 2 is only used to trigger a blast
	// mass[0] is the current mass, mass[1] the critical mass
	class Cell
	{
		int mass[];
		int type;
		int owner;
		
		/**
		 * The sprite that draws this cell. It is null while type is 0 and is set by setCellType
		 * case 1, loadState or restoreCells.
		 */
		Sprite node;
		
		public Cell( )
		{
			mass = new int[2];
			mass[0] = 0;
			mass[1] = 0;
			type = 0;
			owner = 0;
			
			node = null;
			
			return;
		}
		
		/**
		 * Copies the numbers but not node, so a copy never shares a sprite with its source; this
		 * keeps backupCells snapshots free of scene objects.
		 */
		public Cell(Cell p)
		{
			mass = new int[2];
			mass[0] = p.mass[0];
			mass[1] = p.mass[1];
			type = p.type;
			owner = p.owner;
			
			node = null;
			
			return;
		}
	}
	
	private Sprite wireframe;
	
	private Cell cells[][][];
	private GridCell dimensions;
	
	/**
	 * Indexed by sphere count; index 0 stays null, so mesh lookups work only for masses 1 to 6,
	 * and meshes[1] is also reused for blast sprites.
	 */
	private Mesh meshes[];
	
	private Cell savedCells[][][];
	
	public BoardGrid( GridCell dims )
	{
		// Basic constructor
		
		cells = null;
		dimensions = new GridCell();
		
		meshes = new Mesh[7];
		meshes[1] = new Mesh();
		meshes[1].buildSphere(0.5f, 14, 1);
		
		meshes[2] = new Mesh();
		meshes[2].buildSphere(0.5f, 14, 2);
		
		meshes[3] = new Mesh();
		meshes[3].buildSphere(0.5f, 14, 3);
		
		meshes[4] = new Mesh();
		meshes[4].buildSphere(0.5f, 14, 4);
		
		meshes[5] = new Mesh();
		meshes[5].buildSphere(0.5f, 14, 5);
		
		meshes[6] = new Mesh();
		meshes[6].buildSphere(0.5f, 14, 6);
		
		wireframe = new Sprite();
		wireframe.setPosition(new Vec3(0.0f,0.0f,0.0f));
		wireframe.setVelocity(new Vec3(0.0f,0.0f,0.0f));
		wireframe.setColour(new Vec3(1.0f,1.0f,1.0f));
		
		
		setup(dims);
		
		return;
	}
	private void setup( GridCell dims )
	{
		dimensions.x = dims.x;
		dimensions.y = dims.y;
		dimensions.z = dims.z;
		
		// Both arrays start with null elements, and every accessor dereferences cells directly, so
		// clearCells or loadState must run first.
		cells = new Cell[dims.x][dims.y][dims.z];
		savedCells = new Cell[dims.x][dims.y][dims.z];
		
		Mesh gridMesh;
		
		// Wireframe of the whole board
		gridMesh = new Mesh();
		// Cells are centred at 2*index, so the offset of 1 puts each centre in the middle of its
		// wire cube; on a 3-wide axis the lines fall at -1, 1, 3 and 5 around centres 0, 2 and 4.
		gridMesh.buildGrid(dims, new Vec3(2,2,2), new Vec3(1.0f,1.0f,1.0f) );
		
		
		wireframe.setMesh(gridMesh);
		
		return;
	}
	public int getCellType( GridCell pos )
	{
		return cells[pos.x][pos.y][pos.z].type;
	}
	public int getCellMass( GridCell pos, int type )
	{
		return cells[pos.x][pos.y][pos.z].mass[type];
	}
	/**
	 * Each saved Cell is a fresh copy without a sprite, so later changes to cells leave the
	 * snapshot unchanged.
	 */
	public void backupCells( )
	{
		// Create an exact copy of who the existing board is looking like
		
		for( int x=0; x < dimensions.x; x++ )
		{
			for( int y=0; y < dimensions.y; y++ )
			{
				for( int z=0; z < dimensions.z; z++ )
				{
					savedCells[x][y][z] = new Cell(cells[x][y][z]);
				}
			}
		}
	
		return;
	}
	public void saveState( Bundle out )
	{
		// Save the mass, critical mass, type and owner of every cell
		
		String s1;
		String s2;
		String s3;
		
		for( int x=0; x < dimensions.x; x++ )
		{
			for( int y=0; y < dimensions.y; y++ )
			{
				for( int z=0; z < dimensions.z; z++ )
				{
					s1 = Integer.toString(x);
					s2 = Integer.toString(y);
					s3 = Integer.toString(z);
					
					// Keys join the three indices, so cell (1,0,2) stores "Grid_Cell_1_0_2_Mass";
					// loadState reads the same four keys and therefore expects the same
					// dimensions.
					out.putInt("Grid_Cell_" + s1 + "_" + s2 + "_" + s3 + "_Mass", cells[x][y][z].mass[0] );
					out.putInt("Grid_Cell_" + s1 + "_" + s2 + "_" + s3 + "_CMass", cells[x][y][z].mass[1] );
					out.putInt("Grid_Cell_" + s1 + "_" + s2 + "_" + s3 + "_Type", cells[x][y][z].type );
					out.putInt("Grid_Cell_" + s1 + "_" + s2 + "_" + s3 + "_Owner", cells[x][y][z].owner );
				}
			}
		}
		
		return;
	}
	public void loadState( Bundle in, TurnManager manager )
	{
		// Restore the state of the board, including all sprites
		
		String s1;
		String s2;
		String s3;
		Sprite sprite;
		
		for( int x=0; x < dimensions.x; x++ )
		{
			for( int y=0; y < dimensions.y; y++ )
			{
				for( int z=0; z < dimensions.z; z++ )
				{
					cells[x][y][z] = new Cell();
					
					s1 = Integer.toString(x);
					s2 = Integer.toString(y);
					s3 = Integer.toString(z);
					
					// Bundle.getInt returns 0 for a missing key, so an absent cell loads as empty
					// and unowned.
					cells[x][y][z].mass[0] = in.getInt("Grid_Cell_" + s1 + "_" + s2 + "_" + s3 + "_Mass" );
					cells[x][y][z].mass[1] = in.getInt("Grid_Cell_" + s1 + "_" + s2 + "_" + s3 + "_CMass" );
					cells[x][y][z].type = in.getInt("Grid_Cell_" + s1 + "_" + s2 + "_" + s3 + "_Type" );
					cells[x][y][z].owner = in.getInt("Grid_Cell_" + s1 + "_" + s2 + "_" + s3 + "_Owner" );
					
					// Only active cells get a sprite. One short of critical (for example mass 3
					// with critical 4) it spins at 240 with jitter; otherwise it spins at 30.
					if( cells[x][y][z].type == 1 )
					{
						sprite = new Sprite();
						sprite.setPosition(new Vec3(x*2,y*2,z*2));
						sprite.setVelocity(new Vec3(0,0,0));
						if( cells[x][y][z].mass[0] == (cells[x][y][z].mass[1]-1) )
						{
							sprite.setAngularSpeed(240.0f);
							sprite.setJitter(new Vec3(0.05f,0.05f,0.05f));
						}
						else
						{
							sprite.setAngularSpeed(30.0f);
						}
						// Math.random() is below 1, so the modulo leaves it unchanged, and each
						// component is a value in [0,1) times a value in [-1,1). normalize turns
						// this into a random unit spin axis, or a zero vector if all three
						// components are 0.
						sprite.setAxis(new Vec3( (float)(Math.random() * ( (Math.random() % 2.0f) * 2.0f - 1.0f)),
								(float)(Math.random() * ( (Math.random() % 2.0f) * 2.0f - 1.0f)),
								(float)(Math.random() * ( (Math.random() % 2.0f) * 2.0f - 1.0f)))
								.normalize());
						
						
						// mass[0] must be between 1 and 6 here, the range that meshes covers.
						sprite.setMesh(meshes[cells[x][y][z].mass[0]]);
						sprite.setColour(manager.getColour(cells[x][y][z].owner));
						ChainRenderer.SceneRegistry.add(sprite);
						cells[x][y][z].node = sprite;
					}
				}
			}
		}
		
		// The wireframe is tinted with half the current player's colour and added to the scene
		// after the cell sprites.
		wireframe.setColour(manager.getColour(manager.getCurrentPlayer()).scale(0.5f));
		ChainRenderer.SceneRegistry.add(wireframe);
		
		return;
	}
	/**
	 * For type 0 the cell must already be active (node set), and mass must be 1 to 6 for the mesh
	 * lookup. Reaching one short of critical turns on fast spin and jitter; nothing here turns
	 * them off for other masses.
	 */
	public void setCellMass( GridCell pos, int type, int mass )
	{
		// Handle changes to cell masses, usually controlled via the board class
		
		Cell cell;
		
		cell = cells[pos.x][pos.y][pos.z];
		cell.mass[type] = mass;
		
		if( type == 0 )
		{
			cell.node.setMesh(meshes[mass]);
			if( cell.mass[0] == (cell.mass[1]-1) )
			{
				// One short of critical: spin fast and shake
				cell.node.setAngularSpeed(240.0f);
				cell.node.setJitter(new Vec3(0.05f,0.05f,0.05f));
			}
		}
		
		return;
	}
	public void setCellType( GridCell pos, int type, TurnManager manager )
	{
		// Handle transforms between types of cell, or when a flow passes through a cell
		
		Sprite sprite;
		Cell cell;
		
		cell = cells[pos.x][pos.y][pos.z];
		// Type values follow Cell's scheme; any other value leaves the cell unchanged.
		switch( type )
		{
		case 0:
			// Set cell type, and remove the associated sprite
			cell.type = 0;
			
			if( cell.node != null )
			{
				cell.node.startTimer(0);
			}
			cell.node = null;
			
			
			break;
		
		case 1:
			// Place a new sprite
			
			cell.type = 1;
			// This case sets no mesh or colour. The shown methods that set them are setCellMass
			// with type 0, incrementMass, and setCellOwner with a positive owner.
			cell.node = new Sprite();
			cell.node.setPosition(new Vec3(pos.x*2,pos.y*2,pos.z*2));
			cell.node.setVelocity(new Vec3(0,0,0));
			cell.node.setAngularSpeed(30.0f);
			cell.node.setAxis(new Vec3( (float)(Math.random() * ( (Math.random() % 2.0f) * 2.0f - 1.0f)),
					(float)(Math.random() * ( (Math.random() % 2.0f) * 2.0f - 1.0f)),
					(float)(Math.random() * ( (Math.random() % 2.0f) * 2.0f - 1.0f)))
					.normalize());
			
			
			ChainRenderer.SceneRegistry.add(cell.node);
			
			break;
		
		case 2:
			// Have the cell vapourise, and create blast sprites, remove real sprite
			
			cell.type = 0;
			
			if( cell.node != null )
			{
				cell.node.startTimer(0);
			}
			cell.node = null;
			
			
			// Owner is left unchanged, so each blast sprite takes the exploding cell's colour. One
			// blast goes to each in-bounds neighbour along ±x, ±y and ±z: a corner of a 3x3x3
			// board emits 3 and an interior cell emits 6. Each moves at speed 8 along its axis
			// with a timer of 250.
			if( pos.x > 0 )
			{
				sprite = new Sprite();
				sprite.setPosition(new Vec3(pos.x*2,pos.y*2,pos.z*2));
				sprite.setVelocity(new Vec3(-8,0,0));
				sprite.setMesh(meshes[1]);
				sprite.setColour(manager.getColour(cells[pos.x][pos.y][pos.z].owner));
				sprite.startTimer(250);
				
				ChainRenderer.SceneRegistry.add(sprite);
			}
			
			if( pos.x < (dimensions.x-1) )
			{
				sprite = new Sprite();
				sprite.setPosition(new Vec3(pos.x*2,pos.y*2,pos.z*2));
				sprite.setVelocity(new Vec3(8,0,0));
				sprite.setMesh(meshes[1]);
				sprite.setColour(manager.getColour(cells[pos.x][pos.y][pos.z].owner));
				sprite.startTimer(250);
				
				ChainRenderer.SceneRegistry.add(sprite);
			}
			
			if( pos.y > 0 )
			{
				sprite = new Sprite();
				sprite.setPosition(new Vec3(pos.x*2,pos.y*2,pos.z*2));
				sprite.setVelocity(new Vec3(0,-8,0));
				sprite.setMesh(meshes[1]);
				sprite.setColour(manager.getColour(cells[pos.x][pos.y][pos.z].owner));
				sprite.startTimer(250);
				
				ChainRenderer.SceneRegistry.add(sprite);
			}
			
			if( pos.y < (dimensions.y-1) )
			{
				sprite = new Sprite();
				sprite.setPosition(new Vec3(pos.x*2,pos.y*2,pos.z*2));
				sprite.setVelocity(new Vec3(0,8,0));
				sprite.setMesh(meshes[1]);
				sprite.setColour(manager.getColour(cells[pos.x][pos.y][pos.z].owner));
				sprite.startTimer(250);
				
				ChainRenderer.SceneRegistry.add(sprite);
			}
			
			if( pos.z > 0 )
			{
				sprite = new Sprite();
				sprite.setPosition(new Vec3(pos.x*2,pos.y*2,pos.z*2));
				sprite.setVelocity(new Vec3(0,0,-8));
				sprite.setMesh(meshes[1]);
				sprite.setColour(manager.getColour(cells[pos.x][pos.y][pos.z].owner));
				sprite.startTimer(250);
				
				ChainRenderer.SceneRegistry.add(sprite);
			}
			
			if( pos.z < (dimensions.z-1) )
			{
				sprite = new Sprite();
				sprite.setPosition(new Vec3(pos.x*2,pos.y*2,pos.z*2));
				sprite.setVelocity(new Vec3(0,0,8));
				sprite.setMesh(meshes[1]);
				sprite.setColour(manager.getColour(cells[pos.x][pos.y][pos.z].owner));
				sprite.startTimer(250);
				
				ChainRenderer.SceneRegistry.add(sprite);
			}
			
			
			break;
		}
		
		
		return;
	}
	/**
	 * backupCells must have run first, since savedCells elements are otherwise null. The saved
	 * Cell objects themselves replace the live ones, not copies, so both arrays share them until
	 * the next backupCells.
	 */
	public void restoreCells( TurnManager manager )
	{
		// Bring the board back to the backed-up state, and recreate its sprites
		
		Sprite sprite;
		
		for( int x=0; x < dimensions.x; x++ )
		{
			for( int y=0; y < dimensions.y; y++ )
			{
				for( int z=0; z < dimensions.z; z++ )
				{
					// The old sprite gets startTimer(0) before the swap, because the swap drops
					// the only reference to it.
					if( cells[x][y][z].node != null )
					{
						cells[x][y][z].node.startTimer(0);
					}
					cells[x][y][z] = savedCells[x][y][z];
					
					if( cells[x][y][z].type == 1 )
					{
						sprite = new Sprite();
						sprite.setPosition(new Vec3(x*2,y*2,z*2));
						sprite.setVelocity(new Vec3(0,0,0));
						if( cells[x][y][z].mass[0] == (cells[x][y][z].mass[1]-1) )
						{
							sprite.setAngularSpeed(240.0f);
							sprite.setJitter(new Vec3(0.05f,0.05f,0.05f));
						}
						else
						{
							sprite.setAngularSpeed(30.0f);
						}
						sprite.setAxis(new Vec3( (float)(Math.random() * ( (Math.random() % 2.0f) * 2.0f - 1.0f)),
								(float)(Math.random() * ( (Math.random() % 2.0f) * 2.0f - 1.0f)),
								(float)(Math.random() * ( (Math.random() % 2.0f) * 2.0f - 1.0f)))
								.normalize());
						
						
						sprite.setMesh(meshes[cells[x][y][z].mass[0]]);
						sprite.setColour(manager.getColour(cells[x][y][z].owner));
						ChainRenderer.SceneRegistry.add(sprite);
						cells[x][y][z].node = sprite;
					}
				}
			}
		}
		
		return;
	}
	public void setGridColour( Vec3 colour )
	{
		wireframe.setColour(colour);
		
		return;
	}
	public int getCellOwner( GridCell pos )
	{
		// Return who owns this cell
		
		return cells[pos.x][pos.y][pos.z].owner;
	}
	/**
	 * Replaces every cell with an empty one and adds the wireframe to the scene registry; sprites
	 * already held by cells are not touched.
	 */
	public void clearCells( )
	{
		for( int x=0; x < dimensions.x; x++ )
		{
			for( int y=0; y < dimensions.y; y++ )
			{
				for( int z=0; z < dimensions.z; z++ )
				{
					cells[x][y][z] = new Cell();
				}
			}
		}
		
		ChainRenderer.SceneRegistry.add(wireframe);
		
		
		return;
	}
	public void setCellOwner( GridCell pos, int owner, TurnManager manager )
	{
		// Reset the cell owner, and adjust the colour
		
		cells[pos.x][pos.y][pos.z].owner = owner;
		
		// Owner 0 only stores the value; a positive owner also recolours the sprite, so the cell
		// must be active.
		if( owner > 0 )
		{
			cells[pos.x][pos.y][pos.z].node.setColour(manager.getColour(owner));
		}
		
		return;
	}
	public GridCell getDimensions( )
	{
		// Return a copy of the grid dimensions
		
		GridCell d = new GridCell();
		
		d.x = dimensions.x;
		d.y = dimensions.y;
		d.z = dimensions.z;
		
		return d;
	}
	/**
	 * Requires an active cell, and the new mass must stay at 6 or below to index meshes; going
	 * from 3 to 4, for example, switches to the four-sphere mesh.
	 */
	public void incrementMass( GridCell pos )
	{
		// Increase the number of nodes that the atomic nucleus will have
		
		Cell cell = cells[pos.x][pos.y][pos.z];
		
		cell.mass[0]++;
		
		cell.node.setMesh(meshes[cell.mass[0]]);
		if( cell.mass[0] == (cell.mass[1]-1) )
		{
			cell.node.setAngularSpeed(240.0f);
			cell.node.setJitter(new Vec3(0.05f,0.05f,0.05f));
		}
	}
}
