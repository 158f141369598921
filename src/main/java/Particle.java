public final class Particle
{

    public Particle()
    {
	// Starts at (-100, -100), which keeps a fresh particle off the visible area.
	x = -100F;
	y = -100F;
	velocityX = 0F;
	velocityY = 0F;
	index = 0;
    } 

float x;
 
     float y;
     float velocityX;
     float velocityY;
     float lifetime;
      
    int index;
    
}
