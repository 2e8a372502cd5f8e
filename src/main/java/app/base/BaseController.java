package app.base;

/**
 * Empty abstract base for controllers; it declares no fields or methods.
 */
public abstract class BaseController {
}
