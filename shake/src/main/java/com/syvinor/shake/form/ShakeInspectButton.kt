package com.syvinor.shake.form

/**
 * The button that opens the inspect screen of the report.
 */
class ShakeInspectButton : ShakeFormComponent("inspect")
