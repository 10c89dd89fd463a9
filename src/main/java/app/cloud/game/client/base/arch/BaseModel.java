package app.cloud.game.client.base.arch;

/**
 * Marks the app's models.
 */
public interface BaseModel {
}
