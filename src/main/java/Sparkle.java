/*
 * Builds a sparkle whose velocity components each range over (-1, 1), with a small negative
 * acceleration and one of three kinds.
 */
import java.util.Random;

public final class Sparkle
{

    public Sparkle()
    {
	velocityX = randomBoolean() ? GameState.random.nextFloat() : -GameState.random.nextFloat();
	velocityY = randomBoolean() ? GameState.random.nextFloat() : -GameState.random.nextFloat();
	// Ranges over (-0.011, -0.01].
	acceleration = -(0.01F + 0.001F * GameState.random.nextFloat());
	kind = GameState.random.nextInt(3);
    }
    private static boolean randomBoolean()
    { 
	Random r = new Random();
	if(Math.abs(r.nextInt()%2) <= 0)
	    return false;
	else
	    return true;
    }


    float x;

    float y;

    float velocityX;

float velocityY;

float acceleration;
    int kind;
}
