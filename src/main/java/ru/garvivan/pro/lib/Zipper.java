package ru.garvivan.pro.lib;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper {
    
    // Объект контекста
    private Context context;
    
    // Папка для кэширования файлов, которые читаются только через ROOT
    private File EXTERNAL_CACHE_FOLDER;
    
    // Флаг настройки "Использовать 1 бэкап"
    private boolean USE_ONE_BACKUP;
    
    // Путь в папке для бэкапов
    private String BACKUP_PATH;
    
    // Имя бэкапа
    private String BACKUP_NAME;
    
    // Активирован ли рут режим
    private boolean ROOT_MODE;
    
    // Файлы, добавленные для бэкапа
    private ArrayList<GarviVanItemInfo> files_to_backup;
    
    // Пути к файлам, добавленным для бэкапа
    private ArrayList<String> file_to_backup_paths;
    
    // Возникла ли какая-нибудь ошибка
    private boolean ERROR;
    
    // Тип ошибки с бэкапом
    private int ERROR_TYPE;
    
    // Ошибки
    private final int ERROR_UNKNOWN = 0;
    private final int ERROR_FREE_MEMORY_OUT = 1;
    private final int ERROR_BACKUP_FOLDER_CAN_NOT_BE_WRITE = 2;
    private final int ERROR_CREATE_ZIP_FILE = 3;
    private final int ERROR_PUT_NEXT_ENTRY = 4;
    private final int ERROR_PUT_BITES_TO_ENTRY = 5;
    private final int ERROR_CREATE_ROOT_CACHE_FILE = 6;
    private final int ERROR_CANT_CREATE_BACKUP = 7;
    
    // Общий размер файлов перед упаковкой 
    private long TOTAL_SIZE;
    
    // Суммарный размер успешно упакованных файлов
    private long ZIPED_SIZE;
    
    private int MAX_PROGRESS;
    private int CURRENT_PROGRESS;
    private int ZIPED_GOOD_PROGRESS;
    private String CURRENT_ITEM_PATH;
    
    // Флаг работы потока
    private boolean ALIVE;
    
    // Кто-нибудь убил бэкап?)
    private boolean CANCELED;
    
    // Объект оболочки рута
    private ConsoleSession console_session;
    
    /**
     * Флаг режима отладки
     */
    private static boolean DO_LOG;
    
    
    public Zipper(Context context) {
        
        this.context = context;
        
        this.EXTERNAL_CACHE_FOLDER = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"Android"+File.separator+"data"+File.separator+this.context.getPackageName()+File.separator+"cache");
        if(!this.EXTERNAL_CACHE_FOLDER.exists()) {
            this.EXTERNAL_CACHE_FOLDER.mkdirs();
        } 
        
        // Путь в папке SD-карты для бэкапов
        this.USE_ONE_BACKUP = false;
        this.BACKUP_PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan Pro"+File.separator+"Backups";
        this.BACKUP_NAME = "scp_data_backup";
        this.ROOT_MODE = false;
        
        this.files_to_backup = new ArrayList<GarviVanItemInfo>();
        this.file_to_backup_paths = new ArrayList<String>();
        
        this.ERROR_TYPE = ERROR_UNKNOWN;
        this.TOTAL_SIZE = 0;
        this.ZIPED_SIZE = 0;
        this.MAX_PROGRESS = 0;
        this.CURRENT_PROGRESS = 0;
        this.ZIPED_GOOD_PROGRESS = 0;
        this.CURRENT_ITEM_PATH = null;
        this.ALIVE = true;
        this.CANCELED = false;
        
        DO_LOG = false;
        
    }
    
    
    /**
     * Установка режима отладки
     * @param newState
     *              флаг режима отладки
     */
    public void setDoLog(boolean newState) {
        DO_LOG = newState;
    }
    
    
    
    /**
     * Задать флаг настроек "Использовать 1 бэкап"
     * @param state
     *              флаг состояния настроек "Использовать 1 бэкап"
     */
    public void useOneBackup(boolean state) {
        this.USE_ONE_BACKUP = state;
    }
    
    
    
    /**
     * Задать путь к папке с бэкапом
     * @param path
     *              путь к папке с бэкапом
     */
    public void setBackupPath(String path) {
        this.BACKUP_PATH = path;
    }
    
    
    
    /**
     * Задать имя архива бэкапа
     * @param name
     *              имя архива бэкапа
     */
    public void setBackupName(String name) {
        this.BACKUP_NAME = name;
    }
    
    
    
    /**
     * Указать, бэкапить ли файлы, для которых нужен РУТ
     * @param state
     *              флаг использования рут режима
     */
    public void setRootMode(boolean state) {
        this.ROOT_MODE = state;
    }
    
    
    
    /**
     * Добавить путь файла в список - какие файлы бэкапить 
     * @param item
     *              данные для единицы очистки
     */
    public void addItem(GarviVanItemInfo item) {
        String path = item.getPath().toLowerCase(Locale.getDefault());
        if(!this.file_to_backup_paths.contains(path)) {
            this.file_to_backup_paths.add(path);
            this.files_to_backup.add(item);
        }
    }
    
    
    
    /**
     * Добавить пути файлов в список - какие файлы бэкапить 
     * @param items
     *              данные для единиц очистки
     */
    public void addItems(ArrayList<GarviVanItemInfo> items) {
        for(int i = 0; i < items.size(); i++) {
            addItem(items.get(i));
        }
    }
    
    
    
    /**
     * Начать архивирование файлов, помещённых в список {@link #files_to_backup}
     */
    public void start() {
        if(!this.CANCELED) {
            if(DO_LOG) {
                SCPlib.Logger.log(this.getClass().getSimpleName(), "начало архивирования");
            }
            boolean backup_folder_created = false;
            File backup_dir = new File(this.BACKUP_PATH);
            if(backup_dir.exists()) {
                if(backup_dir.canWrite()) {
                    backup_folder_created = true;
                } else {
                    backup_folder_created = false;
                    this.ERROR = true;
                    this.ERROR_TYPE = ERROR_BACKUP_FOLDER_CAN_NOT_BE_WRITE;
                }
            } else {
                backup_folder_created = backup_dir.mkdirs();
            }
            if(backup_folder_created) {
                this.TOTAL_SIZE = 0;
                for(int i = 0; i < this.files_to_backup.size(); i++) {
                    this.TOTAL_SIZE += this.files_to_backup.get(i).getSize();
                }
            }
            if(backup_folder_created) {
                if(this.ROOT_MODE) {
                    if(this.console_session == null) {
                        this.console_session = new ConsoleSession(this.context);
                        this.console_session.startRootMode();
                    }
                    if(this.console_session.isRotedNow()) {
                        this.ROOT_MODE = true;
                        if(DO_LOG) {
                            SCPlib.Logger.log(this.getClass().getSimpleName(), "ROOT права получены");
                        }
                    } else {
                        this.ROOT_MODE = false;
                        if(DO_LOG) {
                            SCPlib.Logger.log(this.getClass().getSimpleName(), "ROOT права отсутствуют");
                        }
                    }
                }
                if(DO_LOG) {
                    SCPlib.Logger.log(this.getClass().getSimpleName(), "создание бэкапа разрешено");
                }
                this.createBackup();
                if(DO_LOG) {
                    SCPlib.Logger.log(this.getClass().getSimpleName(), "создание бэкапа завершено");
                }
            } else {
                this.ERROR = true;
                this.ERROR_TYPE = ERROR_CANT_CREATE_BACKUP;
                if(DO_LOG) {
                    SCPlib.Logger.log(this.getClass().getSimpleName(), "в создании бэкапа отказано по причине №"+Integer.toString(this.ERROR_TYPE));
                }
            }
            this.ALIVE = false;
        }
    }
    
    
    
    /**
     * Создание бэкапа
     */
    private void createBackup() {
        String BACKUP_FILE_PATH = this.BACKUP_PATH+File.separator+this.BACKUP_NAME;
        if(this.USE_ONE_BACKUP) {
            BACKUP_FILE_PATH += ".zip";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("_HHmm_ddMMyyyy");
            BACKUP_FILE_PATH += sdf.format(new Date())+".zip";
        }
        if(DO_LOG) {
            SCPlib.Logger.log(this.getClass().getSimpleName(), "инициализация списка файлов для архивирования");
        }
        if(DO_LOG) {
            SCPlib.Logger.log(this.getClass().getSimpleName(), "подготовлено файлов для архивирования - "+Integer.toString(this.files_to_backup.size()));
        }
        this.MAX_PROGRESS = this.files_to_backup.size();
        this.CURRENT_PROGRESS = 0;
        this.ZIPED_GOOD_PROGRESS = 0;
        if(this.files_to_backup.size() > 0) {
            ZipOutputStream out = null;
            try {
                out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(BACKUP_FILE_PATH)));
                out.setLevel(9);
                for(int i = 0; i < this.files_to_backup.size() && !this.CANCELED; i++) {
                    GarviVanItemInfo sii = files_to_backup.get(i);
                    this.CURRENT_ITEM_PATH = sii.getPath();
                    ZipEntry entry = new ZipEntry(sii.getPath().substring(1));
                    if(DO_LOG) {
                        SCPlib.Logger.log(this.getClass().getSimpleName(), "упаковка "+sii.getPath());
                    }
                    try {
                        File file_to_zip = new File(sii.getPath());
                        out.putNextEntry(entry);
                        if(file_to_zip.canRead()) {
                            try {
                                int lenght;
                                FileInputStream fi = new FileInputStream(file_to_zip);
                                byte[] buffer = new byte[1024];
                                while((lenght = fi.read(buffer)) >= 0) {
                                    out.write(buffer, 0, lenght);
                                }
                                fi.close();
                                this.ZIPED_GOOD_PROGRESS++;
                                this.ZIPED_SIZE += sii.getSize();
                                if(DO_LOG) {
                                    SCPlib.Logger.log(this.getClass().getSimpleName(), "OK");
                                }
                            } catch (Exception e_write) {
                                e_write.printStackTrace();
                                this.ERROR = true;
                                this.ERROR_TYPE = ERROR_PUT_BITES_TO_ENTRY;
                                if(DO_LOG) {
                                    SCPlib.Logger.log(this.getClass().getSimpleName(), "не удалось прочитать файл");
                                }
                            }
                        } else {
                            if(this.ROOT_MODE) {
                                if(this.EXTERNAL_CACHE_FOLDER.exists()) {
                                    File cache_file = new File(this.EXTERNAL_CACHE_FOLDER.getPath()+file_to_zip.getName());
                                    if(cache_file.exists()) {
                                        cache_file.delete();
                                    }
                                    // Одинарные кавычки в путях экранируются для оболочки
                                    String cp_command = "cp '"+file_to_zip.getPath().replace("'", "'\\''")+"' '"+cache_file.getPath().replace("'", "'\\''")+"'";
                                    ConsoleSessionResult csr = this.console_session.exec(cp_command);
                                    if(!csr.isError()) {
                                        if(csr.isResultDone() && cache_file.exists()) {
                                            try {
                                                int lenght;
                                                FileInputStream fi = new FileInputStream(cache_file);
                                                byte[] buffer = new byte[1024];
                                                while((lenght = fi.read(buffer)) >= 0) {
                                                    out.write(buffer, 0, lenght);
                                                }
                                                fi.close();
                                                cache_file.delete();
                                                this.ZIPED_GOOD_PROGRESS++;
                                                this.ZIPED_SIZE += sii.getSize();
                                                if(DO_LOG) {
                                                    SCPlib.Logger.log(this.getClass().getSimpleName(), "OK");
                                                }
                                            } catch (Exception e_write) {
                                                e_write.printStackTrace();
                                                this.ERROR = true;
                                                this.ERROR_TYPE = ERROR_PUT_BITES_TO_ENTRY;
                                                if(DO_LOG) {
                                                    SCPlib.Logger.log(this.getClass().getSimpleName(), "ошибка(3): не удалось прочитать файл");
                                                }
                                            }
                                        } else {
                                            if(DO_LOG) {
                                                SCPlib.Logger.log(this.getClass().getSimpleName(), "ошибка(4): отсутствует файл для кэширования");
                                            }
                                        }
                                    } else {
                                        this.ERROR = true;
                                        this.ERROR_TYPE = ERROR_CREATE_ROOT_CACHE_FILE;
                                        if(DO_LOG) {
                                            SCPlib.Logger.log(this.getClass().getSimpleName(), "ошибка(2): ответ консоли не получен");
                                        }
                                    }
                                } else {
                                    if(DO_LOG) {
                                        SCPlib.Logger.log(this.getClass().getSimpleName(), "ошибка(5): отсутствует папка для кэширования");
                                    }
                                }
                            } else {
                                if(DO_LOG) {
                                    SCPlib.Logger.log(this.getClass().getSimpleName(), "нужен ROOT, которого нет");
                                }
                            }
                        }
                        out.closeEntry();
                    } catch (Exception e_put_to_zip) {
                        try {
                            out.closeEntry();
                        } catch (Exception e_close_entry) {
                            e_close_entry.printStackTrace();
                        }
                        e_put_to_zip.printStackTrace();
                        this.ERROR = true;
                        this.ERROR_TYPE = ERROR_PUT_NEXT_ENTRY;
                        if(DO_LOG) {
                            SCPlib.Logger.log(this.getClass().getSimpleName(), "ошибка(1) - "+e_put_to_zip.toString());
                        }
                    }
                    this.CURRENT_PROGRESS++;
                }
                out.close();
            } catch (Exception e) {
                try {
                    out.close();
                } catch (Exception e_close) {
                    e_close.printStackTrace();
                }
                e.printStackTrace();
                this.ERROR = true;
                this.ERROR_TYPE = ERROR_CREATE_ZIP_FILE;
            }
        } else {
            if(DO_LOG) {
                SCPlib.Logger.log(this.getClass().getSimpleName(), "архивировать нечего");
            }
        }
    }
    
    
    /**
     * Убить поток создания бэкапа
     */
    public void stop() {
        this.CANCELED = true;
    }
    
    
    
    /**
     * Получить состояние потока создания бэкапа
     * @return true если поток создания бэкапа работает, иначе - false
     */
    public boolean isAlive() {
        return this.ALIVE;
    }
    
    
    
    /**
     * Возникла ли какая-нибудь ошибка
     * @return true если во время работы потока создания бэкапа возникла какая-нибудь ошибка, иначе - false
     */
    public boolean isError() {
        return this.ERROR;
    }
    
    
    /**
     * Получить суммарный размер успешно упакованных файлов
     * @return суммарный размер успешно упакованных файлов
     */
    public long getZipedSize() {
        return this.ZIPED_SIZE;
    }
    
    
    
    /**
     * Получить режим ошибки при создании бэкапа
     * @return режим ошибки при создании бэкапа
     */
    public int getErrorType() {
        return this.ERROR_TYPE;
    }
    
    
    
    /**
     * Получить максимальное значение прогресса создания резервной копии
     * @return максимальное значение прогресса создания резервной копии
     */
    public int getMaxProgress() {
        return this.MAX_PROGRESS;
    }
    
    
    
    /**
     * Получить текущий прогресс создания резервной копии
     * @return текущий прогресс создания резервной копии
     */
    public int getCurrentProgress() {
        return this.CURRENT_PROGRESS;
    }
    
    
    
    /**
     * Получить количество успешно забэкаперов файлов
     * @return количество успешно забэкаперов файлов
     */
    public int getZipedGoodProgress() {
        return this.ZIPED_GOOD_PROGRESS;
    }
    
    
    
    /**
     * Получить путь файла, который сейчас архивируется
     * @return путь файла, который сейчас архивируется
     */
    public String getCurrentItemPath() {
        return this.CURRENT_ITEM_PATH;
    }
    
}
