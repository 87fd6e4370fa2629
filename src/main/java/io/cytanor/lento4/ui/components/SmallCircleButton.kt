/*
 * Two overloads draw the same 40dp circular button, one holding monospace text and one holding a
 * drawable icon. Both swap colours on `selected`: a light fill with black content when selected, a
 * 40% black fill with light content otherwise. Taps and long presses go to caller lambdas that
 * default to doing nothing, and `rotation` turns only the content, never the circle. Two previews
 * show each overload in both states on a dark row.
 */
package io.cytanor.lento4.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.cytanor.lento4.R
import io.cytanor.lento4.ui.OrlColour

@Composable
fun SmallCircleButton(
    text: String,
    rotation: Float = 0f,
    selected: Boolean,
    onLongClick: () -> Unit = { },
    onClick: () -> Unit = { },
){
    // Unselected uses translucent black so whatever sits behind the button shows through, while
    // the content colour flips to stay readable on either fill.
    val backgroundColor = if(selected) OrlColour.white else Color.Black.copy(alpha = 0.4f)
    val textColor = if(selected) Color.Black else OrlColour.white

    // Padding comes before size, so the 4dp horizontal margin sits outside the 40dp circle and
    // each button takes 48dp of width; clip precedes background so the fill is drawn as a circle.
    Box(
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .size(40.dp)
            .clip(CircleShape)
            .background(color = backgroundColor)
            .combinedClickable(
                onLongClick = onLongClick,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ){
        // Rotation is applied to the text alone, so for example 90f turns the label sideways
        // inside an unrotated circle.
        Text(
            text = text,
            modifier = Modifier.rotate(rotation),
            color = textColor,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * `icon` is a drawable resource id handed to painterResource; the layout and colours match the
 * text overload.
 */
@Composable
fun SmallCircleButton(
    icon: Int,
    rotation: Float = 0f,
    selected: Boolean,
    onLongClick: () -> Unit = { },
    onClick: () -> Unit = { },
){
    val backgroundColor = if(selected) OrlColour.white else Color.Black.copy(alpha = 0.4f)

    Box(
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .size(40.dp)
            .clip(CircleShape)
            .background(color = backgroundColor)
            .combinedClickable(
                onLongClick = onLongClick,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
        ){
        // A 24dp icon centred in the 40dp circle leaves 8dp on each side; with contentDescription
        // null the icon has no spoken label.
        Icon(
            painter = painterResource(icon), contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .rotate(rotation),
            tint = if(selected) Color.Black else OrlColour.white
        )
    }
}

/**
 * Shows both states of the text overload side by side on a dark grey backdrop.
 */
@Preview(showBackground = true)
@Composable
fun SmallCircleButtonTextPreview(){
    Row (
        modifier = Modifier
            .background(color = Color.DarkGray)
            .padding(6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        SmallCircleButton("Lento", selected = true)
        SmallCircleButton("Lento", selected = false)
    }
}

/**
 * Shows both states of the icon overload, using two different drawables, on a dark grey backdrop.
 */
@Preview(showBackground = true)
@Composable
fun SmallCircleButtonImagePreview(){
    Row (
        modifier = Modifier
            .background(color = Color.DarkGray)
            .padding(6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        SmallCircleButton(R.drawable.ic_daylight, selected = true)
        SmallCircleButton(R.drawable.ic_cloud, selected = false)
    }
}
