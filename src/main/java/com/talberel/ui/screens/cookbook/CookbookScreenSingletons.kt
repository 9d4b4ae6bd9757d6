/*
 * Holds prebuilt composable lambdas for the cookbook screen: an empty-state message, back and home
 * icons, back-button labels, and a placeholder cup for image loading and errors. Each one is
 * created once as a property through composableLambdaInstance, so callers reuse the same instance
 * rather than building a new lambda each time. Several entries draw the same content but have
 * different receiver types (none, ColumnScope, RowScope, SubcomposeAsyncImageScope), so each fits
 * a slot parameter of that type. All text and icon descriptions come from string resources, which
 * resolve against the current configuration when the lambda runs.
 */
package com.talberel.ui.screens.cookbook

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.talberel.R

/**
 * As an object, its properties are initialised once, on first access, and then shared by every
 * caller. None of them holds mutable state.
 */
object CookbookScreenSingletons {
    /**
     * The integer passed to composableLambdaInstance is the group key for this lambda, and each
     * entry in this object has a different key. The false argument is the tracked flag. The result
     * is cast to the plain function type that the returned instance implements.
     */
    internal val emptyStateMessage: @Composable () -> Unit =
        composableLambdaInstance(
            1631150543,
            false,
            @Composable {
                // The style and colour come from the MaterialTheme around the call site, so the
                // message follows whatever theme wraps it.
                Text(
                    text = stringResource(R.string.cookbook_empty_state_message),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            },
        ) as @Composable () -> Unit

    // Back navigation icon slot (outlined)
    internal val backIcon: @Composable () -> Unit =
        composableLambdaInstance(
            -738463892,
            false,
            @Composable {
                // The AutoMirrored arrow flips in right-to-left layouts. The contentDescription
                // gives screen readers the back label.
                Icon(
                    Icons.AutoMirrored.Outlined.ArrowBack,
                    contentDescription = stringResource(R.string.common_back),
                )
            },
        ) as @Composable () -> Unit

    // Home navigation icon slot (outlined)
    internal val homeIcon: @Composable () -> Unit =
        composableLambdaInstance(
            -192611627,
            false,
            @Composable {
                // Draws the home icon with no receiver scope. rowHomeIcon and secondRowHomeIcon
                // draw the same icon with a RowScope receiver.
                Icon(
                    Icons.Outlined.Home,
                    contentDescription = stringResource(R.string.common_home),
                )
            },
        ) as @Composable () -> Unit

    /**
     * Same label as secondEmptyStateBackLabel, thirdEmptyStateBackLabel and rowEmptyStateBackLabel,
     * so changing the string resource changes all four.
     */
    internal val emptyStateBackLabel: @Composable () -> Unit =
        composableLambdaInstance(
            543938913,
            false,
            @Composable {
                // Supplies only the text. The component that wraps this slot decides the click
                // handling and the container styling.
                Text(stringResource(R.string.cookbook_empty_state_back_button))
            },
        ) as @Composable () -> Unit

    /**
     * Draws the same cup as columnPlaceholderCup, imageLoadingPlaceholder and
     * imageErrorPlaceholder. They differ only in their receiver and parameter types.
     */
    internal val placeholderCup: @Composable () -> Unit =
        composableLambdaInstance(
            -1826411432,
            false,
            @Composable {
                // fillMaxSize makes the cup take all the space its parent offers, so the caller's
                // bounds decide its size.
                PlaceholderCup(modifier = Modifier.fillMaxSize())
            },
        ) as @Composable () -> Unit

    /**
     * The ColumnScope receiver is ignored. It is there only so the lambda matches a ColumnScope
     * content slot.
     */
    internal val columnPlaceholderCup: @Composable ColumnScope.() -> Unit =
        composableLambdaInstance(
            1042455522,
            false,
            @Composable { _: ColumnScope ->
                PlaceholderCup(modifier = Modifier.fillMaxSize())
            },
        ) as @Composable ColumnScope.() -> Unit

    /**
     * This is a separate instance with its own key, so changing the resource used here does not
     * change the other back labels.
     */
    internal val secondEmptyStateBackLabel: @Composable () -> Unit =
        composableLambdaInstance(
            -1473092992,
            false,
            @Composable {
                Text(stringResource(R.string.cookbook_empty_state_back_button))
            },
        ) as @Composable () -> Unit

    /**
     * Same icon and description as backIcon and thirdBackIcon, but a separate instance, so edits
     * here do not carry over.
     */
    internal val secondBackIcon: @Composable () -> Unit =
        composableLambdaInstance(
            -1300678911,
            false,
            @Composable {
                // Changing the icon here leaves backIcon and thirdBackIcon as they are.
                Icon(
                    Icons.AutoMirrored.Outlined.ArrowBack,
                    contentDescription = stringResource(R.string.common_back),
                )
            },
        ) as @Composable () -> Unit

    /**
     * The RowScope receiver is unused. It lets this icon be passed where RowScope content is
     * expected.
     */
    internal val rowHomeIcon: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1575098662,
            false,
            @Composable { _: RowScope ->
                Icon(
                    Icons.Outlined.Home,
                    contentDescription = stringResource(R.string.common_home),
                )
            },
        ) as @Composable RowScope.() -> Unit

    /**
     * Identical to backIcon and secondBackIcon except for its group key, so a change to the back
     * icon has to be made in all three.
     */
    internal val thirdBackIcon: @Composable () -> Unit =
        composableLambdaInstance(
            2018759114,
            false,
            @Composable {
                Icon(
                    Icons.AutoMirrored.Outlined.ArrowBack,
                    contentDescription = stringResource(R.string.common_back),
                )
            },
        ) as @Composable () -> Unit

    /**
     * Identical to rowHomeIcon except for its key. Both ignore the RowScope receiver, so the icon
     * draws the same in either.
     */
    internal val secondRowHomeIcon: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -830900859,
            false,
            @Composable { _: RowScope ->
                Icon(
                    Icons.Outlined.Home,
                    contentDescription = stringResource(R.string.common_home),
                )
            },
        ) as @Composable RowScope.() -> Unit

    /**
     * The label is the same as in emptyStateBackLabel, but this is its own instance, so it has to be
     * updated separately.
     */
    internal val thirdEmptyStateBackLabel: @Composable () -> Unit =
        composableLambdaInstance(
            -207526420,
            false,
            @Composable {
                Text(stringResource(R.string.cookbook_empty_state_back_button))
            },
        ) as @Composable () -> Unit

    // SubcomposeAsyncImage loading slot: placeholder cup
    internal val imageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        composableLambdaInstance(
            1987682363,
            false,
            @Composable { _: SubcomposeAsyncImageScope, _: AsyncImagePainter.State.Loading ->
                PlaceholderCup(modifier = Modifier.fillMaxSize())
            },
        ) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit

    // SubcomposeAsyncImage error slot: placeholder cup
    internal val imageErrorPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        composableLambdaInstance(
            -983800207,
            false,
            @Composable { _: SubcomposeAsyncImageScope, _: AsyncImagePainter.State.Error ->
                PlaceholderCup(modifier = Modifier.fillMaxSize())
            },
        ) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit

    // Text button label for leaving the empty state
    internal val rowEmptyStateBackLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            1050372124,
            false,
            @Composable { _: RowScope ->
                Text(stringResource(R.string.cookbook_empty_state_back_button))
            },
        ) as @Composable RowScope.() -> Unit
}
