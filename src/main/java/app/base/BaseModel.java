package app.base;

/**
 * Empty abstract base type; it declares no fields or methods here.
 */
public abstract class BaseModel {
}
