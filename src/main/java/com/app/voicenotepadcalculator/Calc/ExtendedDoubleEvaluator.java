package com.app.voicenotepadcalculator.Calc;

import com.fathzer.soft.javaluator.DoubleEvaluator;

/**
 * Evaluates one line of the notepad, e.g. "2+3*4", as a Double.
 */
public class ExtendedDoubleEvaluator extends DoubleEvaluator {
}
