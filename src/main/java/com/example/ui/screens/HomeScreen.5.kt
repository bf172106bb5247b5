package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.tvClickable
import com.example.ui.viewmodel.MainViewModel

/**
 * A gold border marks whichever dialog button has focus, so the two buttons look the same when
 * selected.
 */
private val GoldBorderColor = Color(0xFFFFD700)

// Content of the logout confirmation dialog, with its cancel and logout buttons.
@Composable
fun ColumnScope.LogoutDialogContent(
    langState: State<String>,
    viewModel: MainViewModel,
    showLogoutConfirmDialog: MutableState<Boolean>,
    cancelFocusRequester: FocusRequester
) {
    val lang by langState
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.AutoMirrored.Filled.ExitToApp,
            contentDescription = "Déconnexion",
            modifier = Modifier.size(44.dp),
            tint = Color(0xFFFF4444)
        )
        
        // Any language code other than "ar" or "en", including an empty one, falls back to French.
        // The same rule applies to every string here.
        val confirmTitle = when (lang) {
            "ar" -> "تأكيد تسجيل الخروج"
            "en" -> "Confirm Logout"
            else -> "Confirmer la Déconnexion"
        }
        val confirmMessage = when (lang) {
            "ar" -> "هل تريد حقاً تسجيل الخروج وإعادة تعيين الجلسة؟"
            "en" -> "Do you really want to log out and reset the session?"
            else -> "Voulez-vous vraiment vous déconnecter et réinitialiser la session ?"
        }
        Text(
            confirmTitle,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            confirmMessage,
            color = Color.LightGray,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
        
        val btnCancel = when (lang) {
            "ar" -> "إلغاء"
            "en" -> "Cancel"
            else -> "Annuler"
        }
        val btnLogout = when (lang) {
            "ar" -> "خروج"
            "en" -> "Log out"
            else -> "Déconnecter"
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The same interaction source is given to focusable() and tvClickable, so the focus it
            // reports drives this card's colors and border.
            val cancelInteractionSource = remember { MutableInteractionSource() }
            // The State object is kept, not just its value, so cancelButtonContent can read the
            // focus state itself.
            val cancelFocusState = cancelInteractionSource.collectIsFocusedAsState()
            val isCancelFocused by cancelFocusState
            // The FocusRequester is placed before focusable() so it targets this card's focus
            // node. This lets the caller give Cancel the first focus when the dialog opens, not
            // Log out.
            Card(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .focusRequester(cancelFocusRequester)
                    .focusable(interactionSource = cancelInteractionSource)
                    .tvClickable(cancelInteractionSource) {
                        hideLogoutDialog(showLogoutConfirmDialog)
                    },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isCancelFocused) Color(0xFF282836) else Color(0xFF1E1E28)
                ),
                border = BorderStroke(
                    width = if (isCancelFocused) 2.5.dp else 1.dp,
                    color = if (isCancelFocused) GoldBorderColor else Color.Gray.copy(alpha = 0.5f)
                )
            ) {
                cancelButtonContent(btnCancel, cancelFocusState)
            }
            
            val logoutInteractionSource = remember { MutableInteractionSource() }
            val isLogoutFocused by logoutInteractionSource.collectIsFocusedAsState()
            // This card has no FocusRequester, so it only gets focus when the user moves to it
            // from Cancel.
            Card(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .focusable(interactionSource = logoutInteractionSource)
                    .tvClickable(logoutInteractionSource) {
                        logout(viewModel, showLogoutConfirmDialog)
                    },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isLogoutFocused) Color(0xFFE53935) else Color(0xFFC62828)
                ),
                border = BorderStroke(
                    width = if (isLogoutFocused) 2.5.dp else 0.dp,
                    color = if (isLogoutFocused) GoldBorderColor else Color.Transparent
                )
            ) {
                logoutButtonContent(btnLogout)
            }
        }
    }
}
