/**
 * Parameters and return values in this package default to non-null.
 */
@ParametersAreNonnullByDefault
@ReturnValuesAreNonnullByDefault
package io.dalbero.enigma;

import edu.umd.cs.findbugs.annotations.ReturnValuesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
