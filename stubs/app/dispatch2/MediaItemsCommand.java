// Stands in for media3-session's MediaItemsWithStartPositionPlayerTask: a command run on the player
// for a controller with media items.
package app.dispatch2;

import java.util.List;

public interface MediaItemsCommand {
    void execute(Object player, BinderToken controller, List<?> items);
}
