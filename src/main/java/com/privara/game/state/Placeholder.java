/*
 * An empty class with no fields and no methods of its own.
 */
package com.privara.game.state;

public class Placeholder {
}
