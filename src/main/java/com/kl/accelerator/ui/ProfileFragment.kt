/*
 * Shows the signed-in user's profile: name, balance, avatar, title badge, online device count and
 * a list of agent-title entries, and lets the user replace the avatar from the camera or the
 * gallery. The screen is first drawn from Session.user, then refreshed by three asynchronous API
 * calls made when the view is created and again on every resume; each callback draws only while
 * the view binding exists. An avatar change runs as chooser dialog, then an optional permission
 * request whose follow-up waits in pendingAction, then the camera or picker launcher, then
 * uploadImage. A successful upload patches Session.user and redraws through applyUser.
 */
package com.kl.accelerator.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.kl.accelerator.R
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.databinding.FragmentProfileBinding
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.model.AvatarResult
import com.kl.accelerator.model.DeviceList
import com.kl.accelerator.model.TitleItem
import com.kl.accelerator.model.TitleList
import com.kl.accelerator.model.User
import com.kl.accelerator.model.UserWrap
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : Fragment() {

    private var _binding: FragmentProfileBinding? = null
    /**
     * _binding is set in onCreateView and cleared in onDestroyView, and this getter throws outside
     * that window, so async callbacks test _binding before drawing.
     */
    private val binding get() = _binding!!

    // 拍照 / 系统图库启动器
    private var pendingAction: (() -> Unit)? = null
    /**
     * Content URI of the cache file the camera writes into; takePhoto sets it before launching,
     * because the capture result carries only a success flag.
     */
    private var cameraUri: Uri? = null

    /**
     * On success the picture is in the file behind cameraUri, so that URI is what gets uploaded.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success && cameraUri != null) {
            uploadImage(cameraUri!!)
        }
    }
    /**
     * GetContent gives null when the user backs out of the picker, and then nothing is uploaded.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) uploadImage(uri)
    }
    /**
     * Every requested permission must be granted. An empty result map (an interrupted or cancelled
     * request) counts as refused.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        val allGranted = results.isNotEmpty() && results.values.all { it }
        if (allGranted) pendingAction?.invoke()
        else Toast.makeText(requireContext(), "需要相机/相册权限才能更换头像", Toast.LENGTH_SHORT).show()
        // Cleared after a grant or a refusal, so a stored action is never replayed by a later,
        // unrelated permission result.
        pendingAction = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // ── 跳转入口 ──
        binding.btnRecharge.setOnClickListener { startActivity(Intent(requireContext(), RechargeActivity::class.java)) }
        binding.btnMyOrders.setOnClickListener { startActivity(Intent(requireContext(), OrderActivity::class.java)) }
        binding.btnReferral.setOnClickListener { startActivity(Intent(requireContext(), ReferralActivity::class.java)) }
        binding.btnTeam.setOnClickListener { startActivity(Intent(requireContext(), TeamActivity::class.java)) }
        binding.btnSettings.setOnClickListener { startActivity(Intent(requireContext(), SettingsActivity::class.java)) }

        // 更换头像
        binding.btnChangeAvatar.setOnClickListener { chooseAvatarSource() }

        // Paints the cached Session user at once, so the screen is filled before the network
        // answers; loadUser then replaces it with fresh data.
        applyUser(Session.user)
        loadUser()
        loadDevices()
        loadTitles()
    }

    override fun onResume() {
        super.onResume()
        // Refetches all three on each resume, so values changed while another screen was on top
        // are shown on return; on first display this follows onViewCreated's calls, so each
        // request goes out twice.
        loadUser()
        loadDevices()
        loadTitles()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // ── 数据加载 ──────────────────────────────────────

    private fun loadUser() {
        ApiClient.api.me().enqueue(object : Callback<ApiResponse<UserWrap>> {
            override fun onResponse(call: Call<ApiResponse<UserWrap>>, response: Response<ApiResponse<UserWrap>>) {
                val data = response.body()?.data
                // A missing body or user leaves both Session and the screen untouched, and
                // failures are ignored, so the cached user stays shown. Session.user is updated
                // even after the view is gone; applyUser then skips drawing.
                val user = data?.user ?: return
                Session.user = user
                applyUser(user)
            }

            override fun onFailure(call: Call<ApiResponse<UserWrap>>, t: Throwable) {
            }
        })
    }

    private fun loadDevices() {
        ApiClient.api.devices().enqueue(object : Callback<ApiResponse<DeviceList>> {
            override fun onResponse(call: Call<ApiResponse<DeviceList>>, response: Response<ApiResponse<DeviceList>>) {
                val data = response.body()?.data
                if (data != null && _binding != null) {
                    // For example, online_count 2 and max_devices 3 show "2 / 3" after the label.
                    binding.tvDeviceCount.text = "在线加速设备：${data.online_count} / ${data.max_devices}"
                }
            }

            override fun onFailure(call: Call<ApiResponse<DeviceList>>, t: Throwable) {}
        })
    }

    private fun loadTitles() {
        ApiClient.api.agentTitles().enqueue(object : Callback<ApiResponse<TitleList>> {
            override fun onResponse(call: Call<ApiResponse<TitleList>>, response: Response<ApiResponse<TitleList>>) {
                // A missing body or list becomes empty, which hides the whole agent group in
                // renderAgentEntries.
                val titles = response.body()?.data?.titles ?: emptyList()
                renderAgentEntries(titles)
            }

            override fun onFailure(call: Call<ApiResponse<TitleList>>, t: Throwable) {
                // 静默失败
            }
        })
    }

    private fun renderAgentEntries(titles: List<TitleItem>) {
        // 视图已销毁（如已切换 Tab）时不再刷新
        if (_binding == null) return
        // Old rows are removed first, so repeated loads on resume don't stack duplicate entries.
        binding.agentEntryContainer.removeAllViews()
        if (titles.isEmpty()) {
            binding.agentGroup.visibility = View.GONE
            return
        }
        binding.agentGroup.visibility = View.VISIBLE
        val inflater = layoutInflater
        val gson = Gson()
        // Separators go only between rows: for three titles, lines follow indices 0 and 1, giving
        // five children in all.
        titles.forEachIndexed { index, title ->
            val row = inflater.inflate(R.layout.item_agent_entry, binding.agentEntryContainer, false)
            row.findViewById<TextView>(R.id.tvLabel).text = title.name
            row.setOnClickListener {
                val intent = Intent(requireContext(), TitleBenefitActivity::class.java)
                // The whole TitleItem travels as a JSON string under "title_item", so the
                // receiving activity must parse it back with the same model.
                intent.putExtra("title_item", gson.toJson(title))
                startActivity(intent)
            }
            binding.agentEntryContainer.addView(row)
            if (index < titles.size - 1) {
                // 分隔线
                val line = View(requireContext())
                // The height argument is in pixels, so the divider is one pixel tall on every
                // screen density.
                line.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1
                )
                line.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.card_border))
                binding.agentEntryContainer.addView(line)
            }
        }
    }

    private fun applyUser(user: User?) {
        // Answers that arrive after the view is gone are dropped.
        if (user == null || _binding == null) return
        // A blank nickname falls back to username and id joined with no separator, for example
        // "alice" and 42 giving "alice42".
        binding.tvProfileUsername.text = if (user.nickname.isBlank()) user.username + user.id else user.nickname
        // Two decimals are always shown, so a balance of 12.5 appears as 12.50.
        binding.tvProfileBalance.text = String.format("余额 ¥%.2f", user.balance)
        // Glide.with(this) ties the load to this fragment's lifecycle; the same drawable is shown
        // while loading and when loading fails.
        Glide.with(this)
            .load(resolveAvatar(user))
            .placeholder(R.drawable.bg_avatar)
            .error(R.drawable.bg_avatar)
            .circleCrop()
            .into(binding.ivAvatar)
        applyTitle(user)
    }

    private fun applyTitle(user: User) {
        val title = user.title
        if (title.isEmpty()) {
            binding.titleRow.visibility = View.GONE
            return
        }
        binding.titleRow.visibility = View.VISIBLE
        binding.tvTitleBadge.text = title
        // Titles are matched by exact string; any unlisted title gets the same blue as the third
        // case but no icon.
        when (title) {
            "联合创始人" -> {
                binding.ivTitleIcon.setImageResource(R.drawable.ic_title_founder)
                binding.tvTitleBadge.setTextColor(Color.parseColor("#F59E0B"))
            }
            "超级VIP" -> {
                binding.ivTitleIcon.setImageResource(R.drawable.ic_title_svip)
                binding.tvTitleBadge.setTextColor(Color.parseColor("#06B6D4"))
            }
            "合伙人" -> {
                binding.ivTitleIcon.setImageResource(R.drawable.ic_title_partner)
                binding.tvTitleBadge.setTextColor(Color.parseColor("#2563EB"))
            }
            else -> {
                // No icon of its own, so the previous title's icon is cleared.
                binding.ivTitleIcon.setImageDrawable(null)
                binding.tvTitleBadge.setTextColor(Color.parseColor("#2563EB"))
            }
        }
    }

    private fun resolveAvatar(user: User): String {
        // Precedence is uploaded avatar, then wechat_avatar, then DEFAULT_AVATAR_URL, with blank
        // strings counting as missing.
        return user.avatar.ifBlank { user.wechat_avatar.ifBlank { DEFAULT_AVATAR_URL } }
    }

    // ── 头像选择 ──────────────────────────────────────

    private fun chooseAvatarSource() {
        val items = arrayOf("拍照", "从相册选择")
        AlertDialog.Builder(requireContext())
            .setTitle("更换头像")
            .setItems(items) { _, which ->
                when (which) {
                    0 -> requestPermissionAndTakePhoto()
                    1 -> requestPermissionAndPickImage()
                }
            }
            .show()
    }

    private fun requestPermissionAndTakePhoto() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto()
        } else {
            // Without camera permission, takePhoto waits in pendingAction and runs only if
            // permissionLauncher reports every permission granted.
            pendingAction = { takePhoto() }
            permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
        }
    }

    private fun requestPermissionAndPickImage() {
        // API 33 (TIRAMISU) and above ask for READ_MEDIA_IMAGES; older releases ask for
        // READ_EXTERNAL_STORAGE.
        val perm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        if (ContextCompat.checkSelfPermission(requireContext(), perm) == PackageManager.PERMISSION_GRANTED) {
            pickImageLauncher.launch("image/*")
        } else {
            pendingAction = { pickImageLauncher.launch("image/*") }
            permissionLauncher.launch(arrayOf(perm))
        }
    }

    private fun takePhoto() {
        // The millisecond timestamp gives each capture its own file name in cacheDir.
        val file = File(requireContext().cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
        // The authority must match a FileProvider declared as packageName plus ".fileprovider"
        // whose paths include the cache directory, otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            requireContext(),
            "${requireContext().packageName}.fileprovider",
            file
        )
        cameraUri = uri
        takePictureLauncher.launch(uri)
    }

    // ── 上传 ──────────────────────────────────────────

    private fun uploadImage(uri: Uri) {
        // bytes is null both when the stream cannot be opened and when reading throws; both end in
        // the failure toast. The whole image is read into memory.
        val bytes = try {
            requireContext().contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) { null }

        if (bytes == null) {
            Toast.makeText(requireContext(), "读取图片失败", Toast.LENGTH_SHORT).show()
            return
        }

        val body = bytes.toRequestBody("image/jpeg".toMediaType())
        // Sent as multipart field "file", always named avatar.jpg and labelled image/jpeg.
        val part = MultipartBody.Part.createFormData("file", "avatar.jpg", body)

        Toast.makeText(requireContext(), "正在上传头像...", Toast.LENGTH_SHORT).show()
        // The answer may come after the user has left this tab, so it is reported through the app.
        val appContext = requireContext().applicationContext

        ApiClient.api.uploadAvatar(part).enqueue(object : Callback<ApiResponse<AvatarResult>> {
            override fun onResponse(call: Call<ApiResponse<AvatarResult>>, response: Response<ApiResponse<AvatarResult>>) {
                val body = response.body()
                val url = body?.data?.url
                // Success needs both the isSuccess flag and a non-blank URL; otherwise the
                // server's msg is shown, or a generic failure text when there is no body.
                if (body?.isSuccess == true && !url.isNullOrBlank()) {
                    // 更新本地 Session 里的 avatar 字段
                    Session.user?.let { u ->
                        Session.user = u.copy(avatar = url)
                    }
                    Toast.makeText(appContext, "头像更新成功", Toast.LENGTH_SHORT).show()
                    // If the view is gone by now, applyUser returns early and only Session keeps
                    // the new avatar.
                    applyUser(Session.user)
                } else {
                    Toast.makeText(appContext, body?.msg ?: "上传失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ApiResponse<AvatarResult>>, t: Throwable) {
                Toast.makeText(appContext, "网络错误：${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        private const val DEFAULT_AVATAR_URL = "https://assets.example/update/ata.png"
    }
}
