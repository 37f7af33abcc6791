/*
 * Shows the received-file records stored with LitePal in a RecyclerView, and lets the user select
 * and delete them. onCreate wires the views and the adapter around arrayList, then initData loads
 * the records on the IO dispatcher and refills that list on the main thread; onNewIntent runs the
 * same reload. Edit mode is entered from the top-right button or a long press, and changeEdit
 * switches the bar and clears the checks through checkIsSelect. changeDeleteView then dims or
 * enables the delete row according to whether anything is checked. Deleting goes through a confirm
 * dialog, then removes the checked items' local files, database rows and list entries, walking
 * from the end.
 */
package com.beltenor.mechrevo.android.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltenor.common.AndroidUtil
import com.beltenor.common.L
import com.beltenor.engine.entity.FileDataEntity
import com.beltenor.engine.util.FileTool
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.adapter.FileListAdapter
import com.beltenor.mechrevo.android.dialog.CommonDialog
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.litepal.LitePal
import res.ColorResources

/**
 * 已接收文件页面
 */
class ReceivedFileActivity : BaseActivity() {

    private var rvFileList: RecyclerView? = null
    var listAdapter: FileListAdapter? = null
    /**
     * The list handed to the adapter in onCreate; initData clears and refills it in place rather
     * than assigning a new list, so the reference given to setNewInstance is the one that gets
     * updated.
     */
    var arrayList: ArrayList<FileDataEntity>? = null
    private var tvDelete: AppCompatTextView? = null
    private var ivDelete: AppCompatImageView? = null
    private var tvAllCheck: CustomMediumTextView? = null
    private var btnBack: AppCompatImageButton? = null
    private var btnMore: AppCompatImageButton? = null
    private var llDelete: LinearLayoutCompat? = null
    /**
     * Only ever holds "receive" in this class, so delete() takes the branch that also removes the
     * local file.
     */
    private var type = "receive"
    /**
     * Toggled by onAllCheckClick and reset to false by every changeEdit call, so the label reads
     * "all check" whenever edit mode opens or closes.
     */
    private var isCheckAll = false
    private var isEdit = false
    var emptyView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        setContentView(R.layout.activity_received_file)
        val inflater = LayoutInflater.from(this)
        // Inflated with no parent; it is attached to the adapter only after each load in initData.
        emptyView = inflater.inflate(R.layout.layout_empty_view, null)
        emptyView?.findViewById<AppCompatImageView>(R.id.ivSearch)?.setImageResource(R.mipmap.ic_empty_file)
        emptyView?.findViewById<AppCompatTextView>(R.id.tvHint)?.text = getString(R.string.txt_empty_file)

        arrayList = arrayListOf()
        //设置添加顶部状态栏高度，
        val statusBarHeight = AndroidUtil.getStatusBarHeight(this)
        val rlBar = findViewById<RelativeLayout>(R.id.rlBar)
        // The cast requires rlBar's parent to be a LinearLayoutCompat, otherwise it throws
        // ClassCastException.
        val lp = rlBar.layoutParams as LinearLayoutCompat.LayoutParams
        lp.topMargin = statusBarHeight
        rlBar.layoutParams = lp
        val tvTitle = findViewById<CustomMediumTextView>(R.id.tvTitle)
        tvTitle.text = getString(R.string.txt_received_file)

        rvFileList = findViewById(R.id.rvFileList)
        tvDelete = findViewById(R.id.tvDelete)
        ivDelete = findViewById(R.id.ivDelete)
        tvAllCheck = findViewById(R.id.tvAllCheck)
        btnBack = findViewById(R.id.btnBack)
        btnMore = findViewById(R.id.btnMore)
        llDelete = findViewById(R.id.llDelete)

        btnMore?.visibility = View.VISIBLE
        tvAllCheck?.text = getText(R.string.txt_all_check)
        btnMore?.setImageResource(R.drawable.svg_edit)

        btnBack?.setOnClickListener {
            onBackClick()
        }
        btnMore?.setOnClickListener {
            onMoreClick()
        }
        tvAllCheck?.setOnClickListener {
            onAllCheckClick()
        }
        llDelete?.setOnClickListener {
            onDeleteClick()
        }

        rvFileList?.layoutManager = LinearLayoutManager(this)
        listAdapter = FileListAdapter()
        rvFileList?.adapter = listAdapter
        listAdapter?.setNewInstance(arrayList as MutableList<FileDataEntity>)
        listAdapter?.setOnChickCheck(object : FileListAdapter.OnChickCheck {
            @SuppressLint("NotifyDataSetChanged")
            override fun onLongClick(position: Int) {
                L.e("listAdapter=长按了-->" + listAdapter?.data?.get(position)?.fileName)
                isEdit = true
                changeEdit()
                checkIsSelect(false)
            }

            override fun onClick(item: FileDataEntity, position: Int) {
                L.e("listAdapter=点击了-->" + item.fileName)
                FileTool.callActivity(item.filePath, this@ReceivedFileActivity)
            }

            // Recomputes whether any item is checked without clearing, so the delete row turns on
            // as soon as one box is ticked and off when the last is unticked.
            override fun onCheck(checked: Boolean, position: Int) {
                L.e("listAdapter=点击了-->" + listAdapter?.data?.get(position)?.fileName)
                checkIsSelect(true)
            }
        })
        initData()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        L.e("ReceivedFileActivity onNewIntent")
        initData()
    }

    fun onBackClick() {
        finish()
    }

    fun onMoreClick() {
        isEdit = !isEdit
        changeEdit()
    }

    /**
     * Flips between selecting and unselecting every row; with three items the first tap checks all
     * three and enables delete, the second clears them and disables it.
     */
    fun onAllCheckClick() {
        isCheckAll = !isCheckAll
        if (isCheckAll) {
            tvAllCheck?.text = getText(R.string.txt_cancel_all_check)
            for (value in listAdapter?.data!!) {
                value.isCheck = true
            }
            val arrayList = listAdapter?.data
            // An empty list keeps delete disabled even though the label already says "cancel all".
            val size = arrayList?.size!!
            if (size > 0) {
                changeDeleteView(true)
            } else {
                changeDeleteView(false)
            }
        } else {
            tvAllCheck?.text = getText(R.string.txt_all_check)
            for (value in listAdapter?.data!!) {
                value.isCheck = false
            }
            changeDeleteView(false)
        }
        listAdapter?.notifyDataSetChanged()
    }

    fun onDeleteClick() {
        shouDeleteDialog()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun checkIsSelect(needSelect: Boolean) {
        var isSelect = false
        for (value in listAdapter?.data!!) {
            if (!needSelect) {
                value.isCheck = false
            }
            if (value.isCheck) {
                isSelect = true
            }
        }
        listAdapter?.setIsEdit(true)
        listAdapter?.notifyDataSetChanged()
        changeDeleteView(isSelect)
    }

    private fun initData() {
        // runBlocking does not wait for a GlobalScope launch, so this returns at once and the list
        // update happens later on the main thread.
        runBlocking {
            GlobalScope.launch(Dispatchers.Main) {
                L.e("ReceivedFileActivity arrayList--------")
                val result = withContext(Dispatchers.IO) {
                    loadReceivedFiles()
                }
                // Null means there are no received records, and the list is left as it was.
                result?.let {
                    arrayList?.clear()
                    arrayList?.addAll(it)
                }
                L.e("ReceivedFileActivity arrayList listAdapter size=" + arrayList?.size + "   result=" + result?.size)
                listAdapter?.notifyDataSetChanged()
                // The empty view is set after the data so it reflects the loaded contents.
                emptyView?.let { listAdapter?.setEmptyView(it) }
            }
        }
    }

    /**
     * 读取已接收文件，本地文件已不存在的记录从数据库删除
     */
    private fun loadReceivedFiles(): List<FileDataEntity>? {
        val files =
            LitePal.where("isRev = 1").order("dataTime desc").find(FileDataEntity::class.java)
        // With no received records, the result is null.
        if (files.isNotEmpty()) {
            val kept = ArrayList<FileDataEntity>()
            for (i in (files.size - 1) downTo 0) {
                val item = files[i] as FileDataEntity
                // The formatted time is used only in the log line below.
                val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm")
                val time = simpleDateFormat.format(Date(item.dataTime))
                val fileName = item.fileName
                val path: String = item.filePath
                L.e("ReceivedFileActivity deviceList==" + fileName + ",---" + time + "-------longitem=" + item.dataTime)
                val fileDocument = File(path)
                L.e("ReceivedFileActivity fileDocument isFile=" + fileDocument.isFile + "-----exists>" + fileDocument.exists() + "----path>" + fileDocument.path)
                if (fileDocument.exists()) {
                    kept.add(0, item)
                } else {
                    LitePal.delete(FileDataEntity::class.java, item.id.toLong())
                }
            }
            return kept
        }
        return null
    }

    /**
     * 弹出删除弹窗
     */
    private fun shouDeleteDialog() {
        val dialog = CommonDialog(this)
        dialog.show()
        dialog.setPaddingTitle(getString(R.string.txt_delete_check_all))
        dialog.setConfirmingClickListener(
            getString(R.string.txt_delete), getColor(ColorResources.text_brand_red_primary)
        ) {
            dialog.dismiss()
            delete()
        }
    }

    /**
     * 执行删除
     */
    fun delete() {
        // The !! throws if arrayList is null; onCreate sets it before any click can arrive.
        val size = arrayList?.size!!
        for (i in size - 1 downTo 0) {
            if (arrayList?.get(i)?.isCheck!!) {
                if (type == "receive") {
                    L.e("ReceivedFileActivity fileDocument fileName=" + listAdapter?.data?.get(i)?.fileName)
                    val filePath = listAdapter?.data?.get(i)?.filePath.toString()
                    val filemDocument = File(filePath)
                    L.e("ReceivedFileActivity fileDocument isFile=" + filemDocument.isFile + "-----exists>" + filemDocument.exists() + "----path>" + filemDocument.path)
                    // The local file is removed only if present, but the database row and list
                    // entry are removed in every case.
                    if (filemDocument.exists()) {
                        val isDelete = filemDocument.delete()
                        L.e("ReceivedFileActivity fileDocument isDelete=$isDelete")
                    }
                }
                listAdapter?.data?.get(i)?.let { LitePal.delete(FileDataEntity::class.java, it.id.toLong()) }
                arrayList?.removeAt(i)
                listAdapter?.notifyItemRemoved(i)
                // Rebinds the remaining rows after each removal.
                listAdapter?.notifyItemRangeChanged(0, arrayList?.size!!)
                // Leaving edit mode only changes the adapter's display and keeps the isCheck
                // flags, so checked items at lower indexes are still removed on later iterations.
                isEdit = false
                changeEdit()
            }
        }
    }

    /**
     * 显示删除按钮和全选
     */
    private fun changeEdit() {
        isCheckAll = false
        if (isEdit) {
            tvAllCheck?.visibility = View.VISIBLE
            btnBack?.visibility = View.GONE
            tvAllCheck?.text = getText(R.string.txt_all_check)
            btnMore?.setImageResource(R.drawable.svg_x)
            llDelete?.visibility = View.VISIBLE
            checkIsSelect(false)
        } else {
            tvAllCheck?.visibility = View.GONE
            btnBack?.visibility = View.VISIBLE
            btnMore?.setImageResource(R.drawable.svg_edit)
            llDelete?.visibility = View.GONE
            listAdapter?.setIsEdit(false)
            listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 设置删除按钮是否可用
     */
    private fun changeDeleteView(show: Boolean) {
        // The row is made visible in both branches; only its alpha (1 or 0.3) and whether it
        // accepts clicks differ.
        L.e("ReceivedFileActivity listAdapter=点击了--->changeDeleteView isAllCheck=$show")
        if (show) {
            llDelete?.visibility = View.VISIBLE
            ivDelete?.setImageResource(R.drawable.svg_delete)
            ivDelete?.alpha = 1f
            tvDelete?.alpha = 1f
            llDelete?.isEnabled = true
        } else {
            llDelete?.visibility = View.VISIBLE
            ivDelete?.setImageResource(R.drawable.svg_delete)
            ivDelete?.alpha = 0.3f
            tvDelete?.alpha = 0.3f
            llDelete?.isEnabled = false
        }
    }
}
